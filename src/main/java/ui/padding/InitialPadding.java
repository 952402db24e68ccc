/*
 * Immutable set of four padding values with value equality and a readable string; only top and
 * bottom are exposed through getters.
 */
package ui.padding;

public final class InitialPadding {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public InitialPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof InitialPadding)) {
            return false;
        } else {
            InitialPadding other = (InitialPadding)o;
            // Two instances are equal only when all four sides match; the first differing side
            // ends the comparison.
            if (this.left != other.left) {
                return false;
            } else if (this.top != other.top) {
                return false;
            } else if (this.right != other.right) {
                return false;
            } else {
                return this.bottom == other.bottom;
            }
        }
    }

    public int hashCode() {
        int result = Integer.hashCode(this.left);
        result = result * 31 + Integer.hashCode(this.top);
        result = result * 31 + Integer.hashCode(this.right);
        // Example: (1, 2, 3, 4) gives 1*31+2=33, then 33*31+3=1026, then 1026*31+4=31810.
        return result * 31 + Integer.hashCode(this.bottom);
    }

    public String toString() {
        // Prints like "InitialPadding(left=1, top=2, right=3, bottom=4)".
        return "InitialPadding(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getTop() {
        return this.top;
    }
}
