/*
 * Draws a horizontal strip of sound bars in a container whose slot count is computed once the
 * container has been laid out. addNextBar appends a new selected bar; once every slot is used, it
 * drops the leftmost bar and renumbers the rest so view ids stay equal to positions. Amplitude
 * samples change only the selected bar, whose height and 0–99 label follow the smallest amplitude
 * seen since it was added. The host activity, as SoundBarListener, hears when slots are known,
 * when a new bar is laid out, when a bar is clicked and when bars are recycled. addNextBar should
 * wait for onBarsReady, since barSlots stays 0 until then.
 */
package eu.alvavan.common.android.ui.listening.soundbars;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragments.BaseFragment;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.ui.listening.SoundBarView;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class SoundBarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Euler's number; updateAmplitude changes scale at 25·e, about 67.96.
     */
    private static final double EULER = Math.exp(1.0);

    private int activeColor;
    private int inactiveColor;
    /**
     * Applied as pixels, with no dp conversion.
     */
    private int minBarHeight = 10;
    /**
     * Integer.MAX_VALUE marks that the current bar has had no sample yet; addNextBar resets it,
     * and the first sample then captures maxBarHeight.
     */
    private int minAmplitude = Integer.MAX_VALUE;
    /**
     * Zero or less means the selected bar is not laid out yet, and updates are skipped.
     */
    private int maxBarHeight;
    private int nextBarIndex = 0;
    private int barSlots = 0;
    private int barWidthDp = 50;
    private int barMarginDp = 5;

    private LinearLayout barContainer;
    private LinearLayout selectedBar;

    private Logger logger = LoggerFactory.getLogger(SoundBarFragment.class);

    private SoundBarListener listener;

    /**
     * Needs the activity, so it does nothing while detached. The bar is inflated without a parent
     * and so gets explicit params: 50 dp wide, full height, 5 dp side margins, 1 dp top and 4 dp
     * bottom. Its view id is its index.
     */
    private void addBar(int id) {
        if (!isAdded()) {
            return;
        }

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout currentBar = (LinearLayout) mInflater.inflate(
                LayoutIds.LAYOUT_BAR, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) CommonAndroidUtil.convertDpToPixel(barWidthDp, getActivity()),ViewGroup.LayoutParams.MATCH_PARENT);
        int barMarginPx = (int) CommonAndroidUtil.convertDpToPixel(barMarginDp,getActivity());

        params.setMargins(barMarginPx, (int) CommonAndroidUtil.convertDpToPixel(1, getActivity()), barMarginPx, (int) CommonAndroidUtil.convertDpToPixel(4, getActivity()));

        currentBar.setLayoutParams(params);
        SoundBarView barView = getBarView(currentBar);
        barView.setColor(activeColor);
        currentBar.setId(id);

        currentBar.setOnClickListener(this);
        barContainer.addView(currentBar);

        barContainer.requestLayout();
        selectedBar = currentBar;

        // this listener will be invoked when barContainer updates layout after adding the new bar
        ViewTreeObserver vto2 = currentBar.getViewTreeObserver();
        // Runs once after the next layout and removes itself, reporting selectedBar's id as it
        // stands at that moment.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectedBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onBarLaidOut(selectedBar.getId());
            }
        });

    }



    // maps a value in 0..99 to the gap between the top of the bar view and the bar
    private int barGapFor(int amplitude){
        // Integer arithmetic: with maxBarHeight 200 and amplitude 50, 50·200/99 is 101, so the gap
        // is 99 px; an amplitude of 99 leaves no gap.
        return maxBarHeight - amplitude * maxBarHeight / 99;
    }

    private SoundBarView getBarView(LinearLayout currentBar) {
        return (SoundBarView) currentBar.findViewById(ViewIds.SOUND_BAR);
    }

    private TextView getBarText(LinearLayout currentBar) {
        return (TextView) currentBar.findViewById(ViewIds.BAR_TEXT);
    }

    private void resetBarColors() {
        for (int count = 0; count < barContainer.getChildCount(); count++) {
            View bar = barContainer.getChildAt(count);
            getBarView((LinearLayout) bar).setColor(inactiveColor);
            bar.setVisibility(View.VISIBLE);
            bar.invalidate();
        }
    }

    /**
     * Re-adding the later children with ids 0..n−1 keeps ids equal to positions: bars 0–5 become
     * 0–4, and the next bar takes 5.
     */
    private void removeFirstBar() {
        List<View> allChildren = new ArrayList<View>();
        for (int count = 1; count < barContainer.getChildCount(); count++) {
            allChildren.add(barContainer.getChildAt(count));
        }
        barContainer.removeAllViews();
        barContainer.requestLayout();
        for (int count = 0; count < allChildren.size(); count++) {
            View view = allChildren.get(count);
            view.setId(count);
            barContainer.addView(view);
        }
    }

    /**
     * Example with 6 slots: calls return 0 to 5. After that, each call drops the first bar, calls
     * recycleBars before the new bar exists, and returns 5, while nextBarIndex stays 6.
     */
    public int addNextBar() {
        int barId;
        setMinAmplitude(Integer.MAX_VALUE);
        if (nextBarIndex == barSlots) {
            removeFirstBar();
            listener.recycleBars();
            resetBarColors();
            barId = nextBarIndex - 1;
            addBar(barId);
            barContainer.requestLayout();
        } else {
            resetBarColors();
            barId = nextBarIndex;
            addBar(barId);
            nextBarIndex++;
        }

        return barId;
    }

    /**
     * The label holds a whole number from 0 to 99, set by either update method; the result is null
     * when nothing is selected or no value is shown yet.
     */
    public Integer getSelectedValue() {
        if (selectedBar != null) {
            String barTextStr = getBarText(selectedBar).getText().toString();
            if (!barTextStr.isEmpty()) {
                return Integer.parseInt(barTextStr);
            }

        }
        return null;
    }

    /**
     * An id that matches no bar greys every bar and keeps the previous selection.
     */
    public void highlightBar(int id) {
        for (int count = 0; count < barContainer.getChildCount(); count++) {
            View bar = barContainer.getChildAt(count);
            if (id == bar.getId()) {
                selectedBar = (LinearLayout) bar;
                getBarView(selectedBar).setColor(activeColor);
            } else {
                getBarView((LinearLayout) bar).setColor(inactiveColor);
            }
        }
        barContainer.invalidate();
    }

    public void setMinAmplitude(Integer amplitude) {
        minAmplitude = amplitude;
    }



    /**
     * Shows a given percentage directly through barGapFor and leaves the running minimum alone; it
     * runs on the calling thread, which for view changes must be the UI thread.
     */
    public void updateBarHeight(int amplitudePercent) {
        if (!isAdded()) {
            return;
        }

        if (minAmplitude == Integer.MAX_VALUE) {
            maxBarHeight = getBarView(selectedBar).getHeight();
            getBarView(selectedBar).setVisibility(View.VISIBLE);
        }
        if (maxBarHeight <= 0) {
            return;
        }

        int barGap = barGapFor(amplitudePercent);

        getBarView(selectedBar).setBarGapFromTop(barGap);
        getBarText(selectedBar).setText(String.valueOf(amplitudePercent));

        getBarView(selectedBar).invalidate();

        logger.info("barText "+amplitudePercent);
    }

    public void updateAmplitude(final int amplitude) {
        if (!isAdded()) {
            return;
        }
        if (selectedBar == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (minAmplitude == Integer.MAX_VALUE) {
                    maxBarHeight = getBarView(selectedBar).getHeight();
                    getBarView(selectedBar).setVisibility(View.VISIBLE);
                }
                if (maxBarHeight <= 0) {
                    return;
                }

                // The bar shows the lowest amplitude since addNextBar, so louder later samples
                // never raise it.
                if (amplitude < minAmplitude) {
                    minAmplitude = amplitude;
                }

                // logarithmic above 25 * e, linear below
                double barPercent;
                // Both branches give 0.15 at 25·e. Example: a minimum of 100 gives 0.15·ln 4 ≈
                // 0.208, so 41 px of a 200 px bar and label 20; a minimum of 30 gives about 0.066,
                // so 13 px and label 6.
                if (minAmplitude >= 25 * EULER) {
                    barPercent = 0.15 * Math.log(minAmplitude / 25.0);

                } else {
                    barPercent = 0.15 * minAmplitude / (25.0 * EULER);
                }

                int barHeight = (int) (maxBarHeight * barPercent);

                // Height is clamped to minBarHeight..maxBarHeight and the label separately to
                // 0..99, so a bar may be 10 px tall while reading 0.
                int pxMinBarHeight = minBarHeight;
                if (barHeight < pxMinBarHeight) {
                    barHeight = pxMinBarHeight;
                }
                int pxMaxBarHeight = maxBarHeight;
                if (barHeight > pxMaxBarHeight) {
                    barHeight = pxMaxBarHeight;
                }

                int barGap = maxBarHeight - barHeight;
                getBarView(selectedBar).setBarGapFromTop(barGap);

                double barText = barPercent * 99.0;
                if (barText < 0) {
                    barText = 0;
                }
                if (barText > 99) {
                    barText = 99;
                }
                getBarText(selectedBar).setText(String.valueOf((int) barText));

                getBarView(selectedBar).invalidate();

                logger.info("amp. Level " + amplitude + "  min Amp " + minAmplitude + "  barHeight_px "
                        + barHeight + "  maxBarHeight_px " + maxBarHeight + " barText " + barText);

            }
        });
    }


    public SoundBarFragment() {
        barSlots = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewTreeObserver vto = barContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // just in case width of barContainer is updated later, check > 0
                if (barContainer.getWidth() > 0 && isAdded()) {
                    // wait until barContainer is ready to get width
                    int barContainerWidthDp = (int) CommonAndroidUtil.convertPixelsToDp(barContainer.getWidth(), getActivity());
                    // Example: a 400 dp wide container holds 400 / (50 + 2·5) = 6 bars; the
                    // listener then removes itself, so barSlots is set once and onBarsReady fires
                    // once.
                    barSlots = barContainerWidthDp / (barWidthDp + (barMarginDp * 2));
                    barContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onBarsReady();
                    logger.info("No of sound bars to be created : " + barSlots);
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that does not implement SoundBarListener fails with a
            // ClassCastException.
            listener = (SoundBarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        listener.onBarClicked(view.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View barComposite = inflater.inflate(LayoutIds.LAYOUT_BAR_CONTAINER, container, false);
        // Only the inner container becomes the fragment's view; colours are read here while the
        // activity is at hand.
        barContainer = (LinearLayout) barComposite.findViewById(ViewIds.BAR_CONTAINER);

        activeColor = getActivity().getResources().getColor(ColorIds.ACTIVE_BAR);
        inactiveColor = getActivity().getResources().getColor(ColorIds.INACTIVE_BAR);

        return barContainer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks to the host: onBarsReady once slots are counted, onBarLaidOut after a new bar's
     * first layout, onBarClicked with a bar's id, and recycleBars after the first bar has been
     * removed and the rest renumbered.
     */
    public interface SoundBarListener {

        public void onBarsReady();

        public void onBarLaidOut(int id);

        public void onBarClicked(int id);

        public void recycleBars();
    }
}
