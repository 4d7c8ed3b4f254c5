/*
 * Drives the turn-by-turn banner at the top of the screen during navigation: a main line with the
 * current instruction, its distance and icon, and an optional supplementary line for the step
 * after it. The host calls updateInstruction when a new node becomes current,
 * updateNextNodeInstruction to decide whether the following step is shown,
 * updateDistanceTimeToNextKeyPoint to rewrite only the distance in the main text, and
 * onRouteRecalculation to return to the progress state. Each update method returns early while no
 * view exists. Spoken prompts go through the shared TextToSpeechHelper instance, and the distance
 * unit is read from Settings once the view is created.
 */
package com.calvitia.ui.map.routing.navigation;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TtsSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.positioning.core.utils.LogTime;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.NavigationModeTopFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Navigation mode top fragment.
 */
public class NavigationModeTopFragment extends BaseFragment<MapViewModel> {

    /**
     * The Tag.
     */
    public static final String TAG = "NavigationModeTopFragment";
    /**
     * Captured from getActivity() in onCreateView and used by updateInstruction as the context for
     * resolving the node's instruction text.
     */
    private Context activity;
    private NavigationModeTopFragmentBinding binding;
    // 1 selects metric distances, anything else imperial
    private int distanceUnit = 1;

    /**
     * New instance navigation mode top fragment.
     *
     * @return the navigation mode top fragment
     */
    public static NavigationModeTopFragment newInstance() {
        // The arguments bundle stays empty because the fragment has no state to restore from it.
        Bundle args = new Bundle();
        NavigationModeTopFragment fragment = new NavigationModeTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, so the casts to CalvitiaMapUiApiProvider in createViewModel cannot
        // fail with a ClassCastException later.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        // The provider is scoped to the activity, so this fragment gets the same MapViewModel
        // instance as RoutePreviewBottomFragment, which uses the same lookup.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_top_fragment, container, false);
        // The banner starts in its progress state: the calculating text, the spinner shown and the
        // turn icon hidden, until the first updateInstruction call replaces it.
        binding.textView.setText(getString(R.string.calculating));
        binding.pbRecalculating.setVisibility(View.VISIBLE);
        binding.imageView.setVisibility(View.GONE);
        activity = getActivity();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        view.setKeepScreenOn(true);
        // Until this runs, distanceUnit keeps its default of 1, so any distance formatted before
        // it is metric.
        distanceUnit = Settings.getDistanceUnit(view.getContext());
    }

    /**
     * Sets the text on navigation step view to the recalculating message.
     *
     * @param route the current route being calculated
     */
    @MainThread
    public void onRouteRecalculation(final Route route) {
        // binding is only usable while the view exists, so calls that arrive before creation or
        // after destruction do nothing.
        if (getView() == null) {
            return;
        }
        // Without a view model the banner is left unchanged and nothing is spoken.
        if (mViewModel != null) {
            binding.textView.setText(getString(R.string.recalculating));
            binding.pbRecalculating.setVisibility(View.VISIBLE);
            binding.imageView.setVisibility(View.GONE);
            final TextToSpeechHelper tts = TextToSpeechHelper.getInstance();
            tts.say(getContext(), getString(R.string.recalculating));
        }
    }

    /*
     * Sets the second step instruction at the top of the screen in TBT.
     */
    @MainThread
    public void updateNextNodeInstruction(final RouteNode currentNode,
                                          final RouteNode nextNode) {
        if (getView() == null) {
            return;
        }
        if (nextNode != null) {
            final RouteNode.Instruction nextInstruction = nextNode.getInstruction(getContext());
            LogTime.getInstance().forceStart("requestEstimate");
            DistanceTime distanceTime = nextNode.requestEstimate();
            LogTime.getInstance().end("requestEstimate");
            boolean nextIsLevelChange = isLevelChangeInstruction(nextInstruction.instructionType);

            // Worked example: neither node is a level change and the next node is 35 m away; 35 <
            // 20 is false, so the line is cleared. At 12 m, or when either node is a stairs,
            // elevator, escalator or building entry or exit step, the line is shown. A null
            // estimate also shows it.
            if ((currentNode == null
                    || !isLevelChangeInstruction(currentNode.getInstruction(getContext()).instructionType))
                    && !nextIsLevelChange && distanceTime != null && !(distanceTime.getDistanceMeters() < 20)) {
                //Show supplementary instruction in TBT if within 20 meters of the next event or if the next event is a level change
                clearSupplementaryInstruction();
                return;
            }
            String supplText = getContext().getString(R.string.prepend_then_to_instruction,
                    nextInstruction.text);
            binding.textView1.setText(supplText);
            binding.imageView1.setImageResource(nextInstruction.drawableResId);
            // A resource id of 0 or less means no icon, so the view is hidden rather than left as
            // an empty gap.
            if (nextInstruction.drawableResId > 0) {
                binding.imageView1.setVisibility(View.VISIBLE);
            } else {
                binding.imageView1.setVisibility(View.GONE);
            }
            binding.supplementaryInstructionContainer.setVisibility(View.VISIBLE);
        } else {
            clearSupplementaryInstruction();
        }
    }

    /**
     * Text, icon and container are reset together, so a stale line cannot reappear the next time
     * the container is shown.
     */
    private void clearSupplementaryInstruction() {
        binding.textView1.setText("");
        binding.imageView1.setImageResource(0);
        binding.supplementaryInstructionContainer.setVisibility(View.GONE);
    }

    /*
     * Sets the first step instruction at the top of the screen in TBT.
     */
    @MainThread
    public void updateInstruction(RouteNode currentNode) {
        if (getView() == null) {
            return;
        }
        // currentNode must be non-null here; it is dereferenced without a check.
        final RouteNode.Instruction currentInstruction = currentNode.getInstruction(activity);
        DistanceTime distanceTime = currentNode.requestEstimate();
        SpannableString ttsText = null;
        String string;
        // The start instruction gets the your_location text appended directly, with no distance.
        // Because of trim and equalsIgnoreCase, " start at " also matches.
        if (currentInstruction.text.trim().equalsIgnoreCase("Start At")) {
            string = currentInstruction.text + getContext().getString(R.string.your_location);
        } else {
            if (distanceTime != null) {
                DistanceStringHelper.Distance distance = formatDistance(distanceTime);
                if (distance != null) {
                    string = getString(R.string.in, currentInstruction.text, distance.asString()); //For example: "Turn left in 50 ft"
                    // The span marks the distance part of the display string for text-to-speech.
                    ttsText = applyTtsSpan(string, distance.asSpan());
                } else {
                    string = currentInstruction.text;
                }
            } else {
                //Use the text without distance if distance is null
                string = currentInstruction.text;
            }
        }
        binding.textView.setText(string);

        TextToSpeechHelper tts = TextToSpeechHelper.getInstance();
        // The spoken text has the same characters as the displayed string; only the span differs.
        if (ttsText != null) {
            tts.say(getContext(), ttsText.toString());
        } else {
            tts.say(getContext(), string);
        }
        binding.imageView.setImageResource(currentInstruction.drawableResId);
        // Hiding the spinner and showing the icon ends the progress state set by onCreateView or
        // onRouteRecalculation.
        binding.pbRecalculating.setVisibility(View.GONE);
        binding.imageView.setVisibility(View.VISIBLE);
    }

    @NonNull
    private static SpannableString applyTtsSpan(final String instruction, final TtsSpan ttsSpan) {
        SpannableString ttsText = new SpannableString(instruction);
        // The match begins at the first word boundary followed by digits and, because .* is
        // greedy, extends to the last word boundary. In "Turn left in 50 ft" the span covers "50
        // ft", so the loop usually sets a single span.
        Pattern distancePattern = Pattern.compile("\\b\\d+.*\\b");
        Matcher matcher = distancePattern.matcher(instruction);
        while (matcher.find()) {
            ttsText.setSpan(ttsSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ttsText;
    }

    /**
     * The eight stairs, elevator, escalator and building entry or exit types count as level
     * changes. Any other type, null included, returns false.
     */
    private static boolean isLevelChangeInstruction(final InstructionType instructionType) {
        return instructionType == InstructionType.ELEVATOR_DOWN ||
                instructionType == InstructionType.ELEVATOR_UP ||
                instructionType == InstructionType.STAIRS_DOWN ||
                instructionType == InstructionType.STAIRS_UP ||
                instructionType == InstructionType.ESCALATOR_DOWN ||
                instructionType == InstructionType.ESCALATOR_UP ||
                instructionType == InstructionType.EXIT_BUILDING ||
                instructionType == InstructionType.ENTER_BUILDING;
    }

    @MainThread
    public void updateDistanceTimeToNextKeyPoint(DistanceTime currentDistanceTime) {
        if (getView() == null) {
            return;
        }
        //Add distance to string
        DistanceStringHelper.Distance distance = formatDistance(currentDistanceTime);
        // A null result leaves the current text as it is.
        if (distance != null) {
            String text = binding.textView.getText().toString();
            // Replaces everything from the first "in " followed by digits to the end, so "Turn
            // left in 50 ft" becomes "Turn left in 30 ft". Text without that pattern, such as the
            // calculating message, is unchanged.
            text = text.replaceFirst("in \\d+.*$", "in " + distance.asString()); //For example: "Turn left in 50 ft"
            binding.textView.setText(text);
        }
    }

    private DistanceStringHelper.Distance formatDistance(DistanceTime distanceTime) {
        // Any value other than 1 selects imperial rounding. distanceTime must be non-null because
        // its meters are read directly.
        if (distanceUnit != 1) {
            return DistanceStringHelper.getRoundedImperialDistanceString(distanceTime.getDistanceMeters());
        }
        return DistanceStringHelper.getRoundedMetricDistanceString(distanceTime.getDistanceMeters());
    }
}
