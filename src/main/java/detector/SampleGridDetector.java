package detector;

import d6.f_2;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import x2.e_2;

import z5.h_2;
import z5.n_2;

/**
 * Holds an image and a grid built over it with 10 and the image's m/2 and n/2.
 */
public final class SampleGridDetector {

    public final d6.b_2 image;
    public final e6.a_2 grid;

    public SampleGridDetector(d6.b_2 image) throws h_2 {
        this.image = image;
        this.grid = new e6.a_2(image, 10, image.m / 2, image.n / 2);
    }

    /**
     * Callers pass corners as topLeft, bottomLeft, bottomRight, topRight, but both point lists
     * below run top-left, top-right, bottom-right, bottom-left.
     */
    public static d6.b_2 sampleGrid(d6.b_2 image,
                             n_2 topLeft,
                             n_2 bottomLeft,
                             n_2 bottomRight,
                             n_2 topRight, int dimensionX,int dimensionY) throws h_2 {

        f_2 transform = f_2.a;
        // The first four pairs sit half a unit inside the grid edges, e.g. dimensionX 21 gives x
        // from 0.5 to 20.5, paired with the given corners.
        return transform.a(image, dimensionX, dimensionY, d6.h_2.a(
                0.5f, 0.5f,
                dimensionX - 0.5f, 0.5f,
                dimensionX - 0.5f, dimensionY - 0.5f,
                0.5f, dimensionY - 0.5f,
                topLeft.a, topLeft.b,
                topRight.a, topRight.b,
                bottomRight.a, bottomRight.b,
                bottomLeft.a, bottomLeft.b
                )
        );
    }

    public final boolean isInside(n_2 p) {
        // Upper bounds are exclusive, so p.a equal to image.m or p.b equal to image.n is outside.
        return p.a >= 0f && p.a < image.m && p.b > 0 && p.b < image.n;
    }

    public static final class TransitionPair
    {

        public final n_2 from;
        public final n_2 to;
        public final int transitions;

        public TransitionPair(n_2 from, n_2 to, int transitions) {
            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        @Override
        public String toString() {
            return  from + "/" + to + "/" + transitions;
        }

    }

    /**
     * Sorts ascending by transition count; the subtraction cannot overflow because counts are
     * never negative.
     */
    public static final class TransitionComparator implements Serializable, Comparator<TransitionPair> {
        @Override
        public int compare(TransitionPair p1, TransitionPair p2) {
            return p1.transitions - p2.transitions;
        }
    }

    /**
     * A center seen for the first time gets 1; each repeat adds one.
     */
    public static void incrementCount(Map<n_2, Integer> centers, n_2 center) {
        Integer count = centers.get(center);
        if (count == null) {
            centers.put(center, 1);
        } else {
            centers.put(center, 1 + count);
        }
    }

    public static int distance(n_2 a, n_2 b)
    {
        return e_2.t(e_2.h(a.a, a.b, b.a, b.b));
    }

    public final TransitionPair countTransitions(n_2 from, n_2 to)
    {
        // Walks the line with Bresenham's algorithm and counts black/white changes
        int fromX = (int) from.a;
        int fromY = (int) from.b;
        int toX = (int) to.a;
        int toY = (int) to.b;
        // Swapping axes on steep lines makes the loop step once per pixel along the longer axis;
        // reads swap back.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting at -dx/2 centers the rounding. From (0,0) to (4,2): y steps at x=1 and x=3.
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // Seeding with the start pixel's colour keeps the first sample from counting as a
        // transition.
        boolean inBlack = image.b(steep ? fromY : fromX, steep ? fromX : fromY);
        // The end pixel is never sampled, and equal truncated endpoints give zero transitions.
        for (int x = fromX, y = fromY; x != toX; x += xstep) {

            boolean isBlack = image.b(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                // Stops once y has reached the end row, so y never passes toY.
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return new TransitionPair(from,to, transitions);

    }



}
