package com.calvitia.ui.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

/**
 * Fragment of the SDK screens. Its view model is made by {@link #createViewModel()} in onCreate,
 * after the subclass's onAttach checks and before its view exists.
 */
public abstract class BaseFragment<VM extends ViewModel> extends Fragment {

    /**
     * Set by {@link #createViewModel()}.
     */
    public VM mViewModel;

    /**
     * Sets {@link #mViewModel}.
     */
    public abstract void createViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createViewModel();
    }

    protected void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
