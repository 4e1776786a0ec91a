// Stand-in for the RTMP camera library's set of ready-made preview filters; A draws the camera
// image unchanged.
package e1;

public enum b_2 implements w7.b_2.a_2 {
    A
}
