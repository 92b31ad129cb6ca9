package com.mathworks.toolbox.coder.screener;

/**
 * The screener's scores, each from 1 (much to change) to 5 (ready): by syntax nodes, by lines and by
 * files. The file score is NaN when too few files were screened; its whole value is then 0.
 */
public class ScreenerScore {
    private final double fNodeScore;
    private final double fLineScore;
    private final double fFileScore;

    public ScreenerScore(double nodeScore, double lineScore, double fileScore) {
        fNodeScore = nodeScore;
        fLineScore = lineScore;
        fFileScore = fileScore;
    }

    /**
     * The overall score, the node score rounded.
     */
    public int getScore() {
        return toWhole(fNodeScore);
    }

    public int getLineScore() {
        return toWhole(fLineScore);
    }

    public int getFileScore() {
        return toWhole(fFileScore);
    }

    private static int toWhole(double score) {
        return Double.isNaN(score) ? 0 : (int) Math.round(score);
    }
}
