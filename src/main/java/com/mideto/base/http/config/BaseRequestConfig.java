package com.mideto.base.http.config;

/**
 * Settings a request kind is built from. One line of subclasses carries every kind's name down to
 * request.HttpTask, which holds them all: the one builder object serves each kind and each cast.
 */
public class BaseRequestConfig<T> {
}
