package com.calvitia.template_core.ui.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.base.BaseViewModel;

/**
 * View model of the login screen; the activity hands it the results of Google account access.
 */
public class LoginViewModel extends BaseViewModel {

    /**
     * What the login screen tells the user about the last sign-in: signed in, refused or cancelled.
     */
    private final MutableLiveData<String> loginMessage = new MutableLiveData<>();

    private LoginViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
        super(application, mapUiApi);
    }

    public LiveData<String> getLoginMessage() {
        return loginMessage;
    }

    public void setLoginMessage(String message) {
        loginMessage.setValue(message);
    }

    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass.isAssignableFrom(LoginViewModel.class)) {
                    //noinspection unchecked
                    return (T) new LoginViewModel(application, mapUiApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }
}
