/*
 * Grid-geometry helpers over a ZXing BitMatrix. The constructor builds a WhiteRectangleDetector
 * from an initial size of 10 at the image centre; that constructor may throw NotFoundException.
 * sampleGrid maps a dimensionX by dimensionY grid onto the quadrilateral given by four corner
 * points and samples each cell. countTransitions walks the straight line between two points and
 * counts colour changes, returning the count in a TransitionPair, and TransitionComparator orders
 * these pairs by ascending count. incrementCount keeps per-point tallies in a map, and distance
 * rounds the gap between two points.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Holds an image and a grid built over it with 10 and the image's width/2 and height/2.
 */
public final class SampleGridDetector {

    public final BitMatrix image;
    public final WhiteRectangleDetector grid;

    public SampleGridDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.grid = new WhiteRectangleDetector(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public static BitMatrix sampleGrid(BitMatrix image,
                             ResultPoint topLeft,
                             ResultPoint bottomLeft,
                             ResultPoint bottomRight,
                             ResultPoint topRight, int dimensionX,int dimensionY) throws NotFoundException {

        GridSampler sampler = GridSampler.getInstance();
        // Source cell centres lie on half-integers. With dimensionX 3, source x 0.5 and 2.5 map
        // onto topLeft and topRight, so the given corners are treated as corner-cell centres, not
        // outer edges.
        return sampler.sampleGrid(image, dimensionX, dimensionY, PerspectiveTransform.quadrilateralToQuadrilateral(
                0.5f, 0.5f,
                dimensionX - 0.5f, 0.5f,
                dimensionX - 0.5f, dimensionY - 0.5f,
                0.5f, dimensionY - 0.5f,
                topLeft.getX(), topLeft.getY(),
                topRight.getX(), topRight.getY(),
                bottomRight.getX(), bottomRight.getY(),
                bottomLeft.getX(), bottomLeft.getY()
                )
        );
    }

    public final boolean isInside(ResultPoint point) {
        // Upper bounds are exclusive, so x equal to the width or y equal to the height is outside.
        return point.getX() >= 0f && point.getX() < image.getWidth() && point.getY() > 0 && point.getY() < image.getHeight();
    }

    public static final class TransitionPair
    {

        public final ResultPoint from;
        public final ResultPoint to;
        public final int transitions;

        public TransitionPair(ResultPoint from, ResultPoint to, int transitions) {
            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        @Override
        public String toString() {
            return  from + "/" + to + "/" + transitions;
        }

    }

    public static final class TransitionComparator implements Serializable, Comparator<TransitionPair> {
        @Override
        public int compare(TransitionPair p1, TransitionPair p2) {
            // Ascending order, so fewer transitions sort first; counts of 2 and 5 give -3.
            return p1.transitions - p2.transitions;
        }
    }

    /**
     * A point missing from the map starts at 1; lookups depend on ResultPoint equality.
     */
    public static void incrementCount(Map<ResultPoint, Integer> centers, ResultPoint center) {
        Integer count = centers.get(center);
        if (count == null) {
            centers.put(center, 1);
        } else {
            centers.put(center, 1 + count);
        }
    }

    public static int distance(ResultPoint a, ResultPoint b)
    {
        // Euclidean distance rounded to the nearest int; (0,0) to (3,4) gives 5.
        return MathUtils.round(MathUtils.distance(a.getX(), a.getY(), b.getX(), b.getY()));
    }

    public final TransitionPair countTransitions(ResultPoint from, ResultPoint to)
    {
        // Walks the line with Bresenham's algorithm and counts black/white changes
        int fromX = (int) from.getX();
        int fromY = (int) from.getY();
        int toX = (int) to.getX();
        int toY = (int) to.getY();
        // A steep line is transposed so that x advances one pixel per step; each read swaps the
        // coordinates back.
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
        // Starting at -dx/2 centres the y steps. With dx 4 and dy 2, error runs 0, 2, 0, 2, so y
        // moves after the second and fourth pixels.
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // The start pixel sets the initial colour, so it is never counted as a change.
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        // The loop stops when x reaches toX, so the end pixel itself is never read.
        for (int x = fromX, y = fromY; x != toX; x += xstep) {

            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                // Stops early rather than stepping y past its endpoint.
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        // The pair keeps the original points, not the truncated integer coordinates.
        return new TransitionPair(from,to, transitions);

    }



}
