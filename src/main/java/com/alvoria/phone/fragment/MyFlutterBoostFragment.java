/*
 * Flutter Boost fragment subclass whose Builder builds this class from a cached engine by default,
 * while still accepting another FlutterBoostFragment subclass.
 */
package com.alvoria.phone.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

public class MyFlutterBoostFragment extends FlutterBoostFragment {
    @Override
    protected void A() {

    }

    public static class Builder extends FlutterBoostFragment.CachedEngineFragmentBuilder {

        public Builder(Class<? extends FlutterBoostFragment> clz) {
            super(clz);
        }

        public Builder() {
            this(MyFlutterBoostFragment.class);
        }
    }
}
