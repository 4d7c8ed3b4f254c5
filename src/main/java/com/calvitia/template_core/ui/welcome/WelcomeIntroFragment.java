package com.calvitia.template_core.ui.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvitia.template_core.R;
import com.calvitia.template_core.managers.PreferenceManager;

import com.calvitia.template_core.ui.welcome.model.WelcomePagerModel;

import java.util.List;

/**
 * Welcome intro: ends the welcome flow, and stores that it was completed, so it is not shown again.
 * The host activity implements {@link WelcomeIntroFragmentListener}.
 */
public class WelcomeIntroFragment extends Fragment {

    public interface WelcomeIntroFragmentListener {
        List<WelcomePagerModel> getWelcomePagerList();

        /**
         * The welcome flow is done: the app goes on to login or home.
         */
        void onWelcomeComplete();
    }

    private WelcomeIntroFragmentListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (WelcomeIntroFragmentListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new WelcomeButtons(requireContext())
                .add(R.string.template_welcome_done, v -> {
                    PreferenceManager.getInstance(requireContext()).setWelcomeIntroCompleted();
                    listener.onWelcomeComplete();
                })
                .view();
    }
}
