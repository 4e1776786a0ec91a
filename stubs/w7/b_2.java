// Stand-in for the RTMP camera library's preview filter base; a_2 is the kind of filter the
// preview is drawn with.
package w7;

/**
 * Abstract class with no members besides an empty nested interface.
 */
public abstract class b_2 {
    public interface a_2 {
    }
}
