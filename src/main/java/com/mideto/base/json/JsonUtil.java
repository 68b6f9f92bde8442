package com.mideto.base.json;

/** Second name of JsonUtils. */
public class JsonUtil extends JsonUtils {
}
