/*
 * Value pair for a user control event: data plus an optional buffer length, where -1 means absent,
 * with equality, hashing and text all built from both fields.
 */
package rtmp.message;

public final class UserControlEvent {
    public final int data;
    public final int bufferLength;

    /**
     * Bit 2 of {@code defaultMask} makes {@code bufferLength} default to -1.
     */
    public UserControlEvent(int data, int bufferLength, int defaultMask) {
        // Bit 1 of the mask is not consulted; with bit 2 clear, the given length is kept.
        int length = (defaultMask & 2) != 0 ? -1 : bufferLength;
        this.data = data;
        this.bufferLength = length;
    }

    public UserControlEvent(int data, int bufferLength) {
        this.data = data;
        this.bufferLength = bufferLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserControlEvent)) {
            return false;
        }
        UserControlEvent other = (UserControlEvent) o;
        if (data != other.data) {
            return false;
        }
        return bufferLength == other.bufferLength;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so data 1 with bufferLength -1 hashes to 31 - 1
        // = 30.
        int result = Integer.hashCode(data) * 31;
        return Integer.hashCode(bufferLength) + result;
    }

    @Override
    public String toString() {
        return "Event(data=" + data + ", bufferLength=" + bufferLength + ")";
    }
}
