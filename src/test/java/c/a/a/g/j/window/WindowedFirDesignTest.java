/*
 * Checks the windowed FIR design. A Kaiser window of odd length peaks at 1 in its centre and is
 * symmetric. A band-pass design gives mirror-symmetric taps with the expected centre value. Even
 * lengths and inverted bands raise IllegalArgumentException.
 */
package c.a.a.g.j.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import eu.alvavan.easyscan.AppReset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowedFirDesignTest {

    @After
    public void tearDown() {
        AppReset.clear();
    }

    @Test
    public void kaiserBandPassIsSymmetricWithUnitCentreWindow() {
        double[] win = new KaiserWindow().computeWindow(7);
        assertEquals(1.0, win[3], 1e-9);
        assertEquals(win[0], win[6], 1e-12);

        double[] taps = WindowedFirDesign.designBandPass(100, 1000, 101, WindowType.KAISER, 8000);
        // With 101 taps, the centre is index 50; for a band of 100 to 1000 Hz at 8000 Hz, its
        // value is 2 × 900 / 8000 = 0.225.
        assertEquals(2 * Math.PI * 900 / 8000 / Math.PI, taps[50], 1e-6);
        for (int i = 1; i <= 50; i++) {
            assertEquals(taps[50 - i], taps[50 + i], 0);
        }
    }

    @Test
    public void rejectsEvenLengthsAndInvertedBands() {
        assertThrows(IllegalArgumentException.class,
                () -> WindowedFirDesign.windowedBandPass(new double[4], 100, 200, 8000));
        assertThrows(IllegalArgumentException.class,
                () -> WindowedFirDesign.designBandPass(300, 200, 11, WindowType.KAISER, 8000));
    }
}
