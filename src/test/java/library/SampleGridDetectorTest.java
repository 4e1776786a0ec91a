/*
 * Checks SampleGridDetector on a 40x40 checkerboard with 10-pixel modules, where each value is
 * easy to work out by hand. checkerboard() builds the image that every test uses; sampleGrid is
 * given the four outer module centres and must read back the 4x4 pattern. Other tests cover
 * isInside's bounds, countTransitions along rows, columns and short segments, distance,
 * incrementCount on a map of points, and TransitionComparator's order.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import detector.SampleGridDetector;
import detector.SampleGridDetector.TransitionPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Job 20: QR grid sampling over a 40x40 image of 4x4 checkerboard modules (10 px each). */
public class SampleGridDetectorTest {

    private static BitMatrix checkerboard() {
        BitMatrix image = new BitMatrix(40, 40);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // A pixel is set when its module column plus module row is even: (0,0) is set,
                // (10,0) is clear, and (10,10) is set again.
                if ((x / 10 + y / 10) % 2 == 0) {
                    image.set(x, y);
                }
            }
        }
        return image;
    }

    private static ResultPoint p(float x, float y) {
        return new ResultPoint(x, y);
    }

    @Test
    public void sampleGridReadsOneBitPerModule() throws Exception {
        // The corners are module centres at 5 and 35, given as (5,5), (5,35), (35,35), (35,5), so
        // each sample lands in the middle of one module.
        BitMatrix grid = SampleGridDetector.sampleGrid(checkerboard(),
                p(5, 5), p(5, 35), p(35, 35), p(35, 5), 4, 4);

        assertEquals(4, grid.getWidth());
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // Cell (x, y) holds the bit of module (x, y), so the sampled grid repeats the
                // even-sum pattern.
                assertEquals((x + y) % 2 == 0, grid.get(x, y));
            }
        }
    }

    @Test
    public void isInsideExcludesUpperBoundsAndTopRow() throws Exception {
        SampleGridDetector detector = new SampleGridDetector(checkerboard());
        // x is inside from 0 up to but not including 40, while y must be above 0, so a point on
        // row 0 is outside.
        assertTrue(detector.isInside(p(0, 1)));
        assertTrue(detector.isInside(p(39.5f, 39.5f)));
        assertFalse(detector.isInside(p(40, 1)));
        assertFalse(detector.isInside(p(1, 40)));
        assertFalse(detector.isInside(p(1, 0)));
    }

    @Test
    public void countsTransitionsOnKnownPattern() throws Exception {
        SampleGridDetector detector = new SampleGridDetector(checkerboard());
        // Row 5 changes colour at x = 10, 20 and 30; the end pixel is not sampled.
        assertEquals(3, detector.countTransitions(p(0, 5), p(39, 5)).transitions);
        // Steep line down column 15: changes at y = 10, 20, 30.
        assertEquals(3, detector.countTransitions(p(15, 0), p(15, 39)).transitions);
        // From x 5 to 15 the line crosses the edge at x = 10 once.
        assertEquals(1, detector.countTransitions(p(5, 5), p(15, 5)).transitions);
        // Both ends stay inside module (0,0), so there is no change of colour.
        assertEquals(0, detector.countTransitions(p(5, 5), p(5.9f, 5.2f)).transitions);
    }

    @Test
    public void distanceCountsAndOrdering() {
        // A 3-4-5 triangle gives 5; (2.2, 2.2) is about 3.11 away and comes out as 3.
        assertEquals(5, SampleGridDetector.distance(p(0, 0), p(3, 4)));
        assertEquals(3, SampleGridDetector.distance(p(0, 0), p(2.2f, 2.2f)));

        Map<ResultPoint, Integer> centers = new HashMap<>();
        // Equal coordinates count as one key, since ResultPoint compares by value: the two new
        // (1,2) points make a count of 2.
        SampleGridDetector.incrementCount(centers, p(1, 2));
        SampleGridDetector.incrementCount(centers, p(1, 2));
        SampleGridDetector.incrementCount(centers, p(3, 4));
        assertEquals(Integer.valueOf(2), centers.get(p(1, 2)));
        assertEquals(Integer.valueOf(1), centers.get(p(3, 4)));

        List<TransitionPair> pairs = new ArrayList<>(List.of(new TransitionPair(p(0, 0), p(1, 1), 5),
                new TransitionPair(p(0, 0), p(2, 2), 1), new TransitionPair(p(0, 0), p(3, 3), 3)));
        // TransitionComparator sorts pairs by ascending transition count, so 5, 1, 3 becomes 1, 3,
        // 5.
        pairs.sort(new SampleGridDetector.TransitionComparator());
        assertEquals(List.of(1, 3, 5), List.of(pairs.get(0).transitions, pairs.get(1).transitions,
                pairs.get(2).transitions));
    }
}
