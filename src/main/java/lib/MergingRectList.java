package lib;

/**
 * RectList that merges a new rectangle into an existing one instead of adding it when:
 * <p>
 * 1 The existing rectangle contains the new one
 * 2 Both share the same Y and height, and they touch or overlap horizontally
 * 3 Both share the same X and width, and they touch or overlap vertically
 * 4 The new rectangle contains the existing one
 */
public final class MergingRectList extends RectList {

    /**
     * Checks the newest rectangle first. The first match changes at most one existing rectangle
     * and returns without adding t. A merged rectangle is not compared with the others again.
     */
    @Override
    public final MergingRectList add(IntRect t) {
        Chainable others = this.items;

        boolean merge;
        IntRect trect, brect;//existing, new

        /*
        Iterate over previous rectangles
        */
        for (int iter = others.size(); --iter >= 0; ) {
            brect = (IntRect) others.get(iter);
            trect = t;

            // Criterion #1: t adds nothing and is dropped.
            if (brect.contains(trect)) {
                merge = true;
            } else if (brect.y == trect.y && brect.height == trect.height) {
                // Criterion #2
                merge = MathUtil.min(brect.getRight(), trect.getRight()) >= MathUtil.max(brect.x, trect.x);
                //find intersection (or gap)
                if (merge) {
                    int averageX = MathUtil.min(brect.x, trect.x);
                    int averageWidth = MathUtil.max(brect.getRight(), trect.getRight()) - averageX;

                    brect.setWidth(averageWidth);
                    brect.setX(averageX);
                }
            } else {
                if (brect.x == trect.x && brect.width == trect.width) {
                    // Criterion #3
                    merge = MathUtil.min(brect.getBottom(), trect.getBottom()) >= MathUtil.max(brect.y, trect.y);
                    if (merge) {
                        int averageY = MathUtil.min(brect.y, trect.y);
                        int averageHeight = MathUtil.max(brect.getBottom(), trect.getBottom()) - averageY;

                        brect.setHeight(averageHeight);
                        brect.setY(averageY);
                    }
                } else if (trect.contains(brect)) {
                    merge = true;

                    // Criterion #4: copies t's values into the existing entry; t itself is not
                    // stored.
                    brect.set(trect);
                } else {
                    merge = false;
                }
            }
            if (merge) {
                return this;
            }
        }//for
        // The cast holds because RectList.add returns this.
        return (MergingRectList) super.add(t);//add to list
    }
}
