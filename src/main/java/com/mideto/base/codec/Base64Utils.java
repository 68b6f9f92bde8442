package com.mideto.base.codec;

import com.mideto.base.crypto.Base64Util;

/** Second name of Base64Util. */
public class Base64Utils extends Base64Util {
}
