/*
 * Shows a contact screen whose image opens the main site link in a browser and whose two layout
 * areas close the screen when touched. Every exit path calls removeContactUsFragments, which
 * removes all ContactUsFragment instances in a single transaction.
 * AboutSettingFragment.onContactUs places this fragment into the container that fragment occupied.
 */
package com.calvitia.map.views.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calvitia.map.R;

import java.util.List;

public class ContactUsFragment extends Fragment {
    /**
     * These fields are package-private and stay null until onCreateView binds them.
     */
    RelativeLayout otherPlaceLayout;
    RelativeLayout contactUsLayout;
    ImageView contactUsUrlImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        otherPlaceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_other_place);
        contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_us);
        contactUsUrlImage = (ImageView) rootView.findViewById(R.id.iv_contact_us_url);

        contactUsUrlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.link_main_calvitia)));

                // The browser is launched before removal, so getResources runs while the fragment
                // is still attached.
                ContactUsFragment.this.startActivity(intent);

                removeContactUsFragments();
            }
        });

        // This fires on every touch event, not only a completed tap, so the screen closes on the
        // first press. Returning true consumes the event, so nothing underneath reacts to it.
        contactUsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeContactUsFragments();

                return true;
            }
        });

        // The other area closes the screen on touch in the same way.
        otherPlaceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeContactUsFragments();

                return true;
            }
        });

        return rootView;
    }

    /**
     * Removes every ContactUsFragment in this manager, not just this instance, in one transaction.
     * When detached there is no fragment manager, and nothing is removed.
     */
    private void removeContactUsFragments() {
        if (getFragmentManager() != null) {
            FragmentTransaction ft1 =
                    ContactUsFragment.this.getFragmentManager().beginTransaction();
            List<Fragment> fragmentList =
                    ContactUsFragment.this.getFragmentManager().getFragments();
            for (Fragment f1 : fragmentList) {
                if (f1 instanceof ContactUsFragment) {
                    ft1.remove(f1);
                }
            }
            // commit is asynchronous, so the removal takes effect when the manager next runs its
            // pending transactions.
            ft1.commit();
        }
    }
}
