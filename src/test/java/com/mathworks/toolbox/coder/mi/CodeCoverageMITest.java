package com.mathworks.toolbox.coder.mi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.mathworks.toolbox.coder.model.CoverageRegion;

import org.junit.jupiter.api.Test;

/** Code coverage of if and switch statements: their pieces cover the text of the region around them once, up to its end. */
class CodeCoverageMITest {

    @Test
    void anIfInsideARegionStopsWhereTheRegionEnds() {
        // a region of 100 characters run 5 times, holding an if at 10..49 without else
        CodeCoverageMI.IfInfo ifInfo = new CodeCoverageMI.IfInfo();
        ifInfo.charStartIdx = 10;
        ifInfo.charEndIdx = 49;
        ifInfo.trueCount = 3;
        ifInfo.falseCount = 2;
        List<CoverageRegion> pieces = ifInfo.split(new CoverageRegion(0, 100, 5, 1));
        CoverageRegion after = pieces.get(pieces.size() - 1);
        assertEquals(50, after.getStartIndex());
        assertEquals(100, after.getStartIndex() + after.getLength());
    }

    @Test
    void aSwitchWithTwoCasesCoversEachCharacterOnce() {
        // a region of 100 characters, holding a switch at 10..89 with cases at 20 and 50
        CodeCoverageMI.SwitchInfo switchInfo = new CodeCoverageMI.SwitchInfo();
        switchInfo.charStartIdx = 10;
        switchInfo.charEndIdx = 89;
        switchInfo.cases = new CodeCoverageMI.Case[] { new CodeCoverageMI.Case(), new CodeCoverageMI.Case() };
        switchInfo.cases[0].charStartIdx = 20;
        switchInfo.cases[0].hitCount = 2;
        switchInfo.cases[1].charStartIdx = 50;
        switchInfo.cases[1].hitCount = 3;
        int next = 0;
        for (CoverageRegion piece : switchInfo.split(new CoverageRegion(0, 100, 5, 1))) {
            assertEquals(next, piece.getStartIndex());
            next = piece.getStartIndex() + piece.getLength();
        }
        assertEquals(100, next);
    }
}
