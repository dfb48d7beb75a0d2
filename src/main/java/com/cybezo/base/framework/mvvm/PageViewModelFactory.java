/*
 * Creates view models by reflection: each class's public constructor that takes a
 * BasePageInterface is called with the stored page.
 */
package com.cybezo.base.framework.mvvm;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;

/**
 * Makes a page's view models, each given the page:
 * ViewModelProviders.of(page, new PageViewModelFactory(page)).get(X.class).
 */
public class PageViewModelFactory implements ViewModelProvider.Factory {
    private final BasePageInterface page;

    public PageViewModelFactory(BasePageInterface page) {
        this.page = page;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getConstructor finds only a public constructor that takes exactly BasePageInterface.
            // A class without one fails here, and the reflective error is rethrown unchecked
            // instead of returning null.
            return modelClass.getConstructor(BasePageInterface.class).newInstance(page);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
