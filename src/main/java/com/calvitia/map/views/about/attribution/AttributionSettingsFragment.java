package com.calvitia.map.views.about.attribution;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.LibraryInfo;
import com.calvitia.map.R;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import java.util.ArrayList;

/**
 * Attribution screen: an AboutLibraries list placed in fl_attribution, plus a RecyclerView bound
 * to the local data list.
 */
public class AttributionSettingsFragment extends Fragment {

    private Context appContext;

    private RecyclerView libraryList;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter libraryAdapter;

    /**
     * Nothing in this class adds items, so LibraryAdapter gets an empty list; the visible library
     * entries come from libsFragment.
     */
    private ArrayList<LibraryItem> data = new ArrayList<LibraryItem>();

    private LibsSupportFragment libsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attach, so getActivity() is non-null here; the application context
        // keeps the layout manager off the activity.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // This screen adds no options menu items.
        setHasOptionsMenu(false);

        View rootView = inflater.inflate(
                R.layout.fragment_attribution_settings,
                container,
                false
        );

        libraryList = (RecyclerView) rootView.findViewById(R.id.rv_libraries);
        layoutManager = new LinearLayoutManager(appContext);
        libraryList.setLayoutManager(layoutManager);

        // withFields lets AboutLibraries read library metadata from string resources.
        // withLibraries adds entries by identifier on top of auto-detection. VERSION_NAME "2.1"
        // yields "Version 2.1".
        libsFragment = new LibsBuilder()
                //Pass the fields of your application to the lib so it can find all external
                // lib information
                .withFields(R.string.class.getFields())
                //set it to true to auto detect libs used in your application and show them
                // automatically displayed on the about page
                .withAutoDetect(true)
                //if you want to use a library that is only included by name do so as following

                .withLibraries(
                        "AndroidSlidingUpPanel",
                        "circularimageview",
                        "zxing",
                        "taptargetview",
                        "androidimagecropper",
                        "searchablespinner",
                        "androiddevicenames"
                )
                //show the version
                .withAboutVersionShown(true)
                //provide the version string of your app
                .withAboutVersionString("Version " + LibraryInfo.VERSION_NAME)
                //Enable or disable the showing of the license dialogs
                .withLicenseShown(true)
                .withAboutAppName(getString(R.string.app_name))
                //You can show the internal AboutLibraries icon
                .withAboutIconShown(true)
                //You can show the version name
                .withAboutVersionShown(true)
                .supportFragment();

        // The child fragment manager ties the library fragment to this fragment's lifecycle.
        // replace keeps a single instance each time the view is recreated.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_attribution, libsFragment).commit();

        libraryAdapter = new LibraryAdapter(data);

        libraryList.setAdapter(libraryAdapter);

        rootView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
