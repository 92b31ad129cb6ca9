/*
 * Data holders for per-file coverage results and static basic-block information. Each holder
 * stores inclusive start and end character positions, marked with @CoverageByteOffset, plus hit
 * counts. Holders implementing Construct can split an existing CoverageRegion. The piece covered
 * by the construct gets the construct's own count, and the text before and after it keeps the
 * original region's count. IfInfo and SwitchInfo build their pieces here; the other constructs
 * pass their start, inclusive length and count to CoverageRegion.split.
 */
package com.mathworks.toolbox.coder.mi;

import com.mathworks.toolbox.coder.model.CoverageRegion;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class CodeCoverageMI
{
    /**
     * Every implementation computes its length as end - start + 1, because both ends are
     * inclusive.
     */
    public interface Construct
    {
        int getStartIdx();
        int getLength();
        List<CoverageRegion> split(CoverageRegion orig);
    }
    
    /**
     * Runtime retention lets the marked int fields be found by reflection on these classes. The
     * target is fields only.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface CoverageByteOffset {}
    
    public static class ForInfo implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;
        @CoverageByteOffset
        public int charExprEndIdx;
        @CoverageByteOffset
        public int charEndIdx;       // end of for
        public int entryCount;
        public int exitCount;

        public int getStartIdx() {
            return charStartIdx;
        }
        public int getLength() {
            // Both ends are inclusive, so a loop from 5 to 9 has length 5.
            return charEndIdx - charStartIdx + 1;
        }
        public List<CoverageRegion> split(CoverageRegion orig) {
            // The covered piece takes entryCount; exitCount is not used when splitting.
            return CoverageRegion.split(orig, charStartIdx, getLength(), entryCount);
        }
    }
    
    public static class WhileInfo implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;
        @CoverageByteOffset
        public int charExprEndIdx;
        @CoverageByteOffset        
        public int charEndIdx;       // end of while
        public int hitCount;

        public int getStartIdx() {
            return charStartIdx;
        }
        public int getLength() {
            return charEndIdx - charStartIdx + 1;
        }
        public List<CoverageRegion> split(CoverageRegion orig) {
            return CoverageRegion.split(orig, charStartIdx, getLength(), hitCount);
        }
    }
    
    public static class IfInfo implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;      // beg of if
        @CoverageByteOffset
        public int charExprEndIdx;  // end of expr
        @CoverageByteOffset
        public int charElseStartIdx;  // beg of else, <= 0 if there is no else
        @CoverageByteOffset
        public int charEndIdx;        // end of if
        public int trueCount;
        public int falseCount;

        public int getStartIdx() {
            return charStartIdx;
        }

        public int getLength() {
            return (charEndIdx - charStartIdx + 1);
        }

        public List<CoverageRegion> split(CoverageRegion orig) {
            // The if branch ends just before the else starts, or at charEndIdx when there is no
            // else. Example: orig 0..99, if at 10, else at 40, end at 60, trueCount 3, falseCount
            // 2. This gives 0..9 with the original count, 10..39 with 5, 40..60 with 2, and 61..99
            // (length 39) with the original count.
            int ifLength = ((charElseStartIdx > 0) ? (charElseStartIdx-1) : charEndIdx) - charStartIdx + 1;
            // The if piece covers the condition and the true branch, so it counts every
            // evaluation: true plus false.
            int ifCount = trueCount + falseCount;
            List<CoverageRegion> res = new LinkedList<CoverageRegion>();
            if (charStartIdx > orig.getStartIndex()) {
                res.add(new CoverageRegion(orig.getStartIndex(), charStartIdx - orig.getStartIndex(),
                                           orig.getCoveredTimes(), orig.getFcnCalls()));
            }
            res.add(new CoverageRegion(charStartIdx, ifLength, ifCount, orig.getFcnCalls()));
            if (charElseStartIdx > 0) {
                int elseLength = charEndIdx - charElseStartIdx + 1;
                res.add(new CoverageRegion(charElseStartIdx, elseLength, falseCount, orig.getFcnCalls()));
            }
            int origEndIdx = orig.getStartIndex() + orig.getLength() - 1;
            if (charEndIdx < origEndIdx) {
                int afterLength = origEndIdx - charEndIdx;
                res.add(new CoverageRegion(charEndIdx + 1, afterLength,
                                           orig.getCoveredTimes(), orig.getFcnCalls()));
            }
            return res;
        }
    }
    
    public static class SwitchInfo implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;     // beg of switch
        @CoverageByteOffset
        public int charExprEndIdx; // end of expression
        @CoverageByteOffset
        public int charEndIdx;       // end of switch

        public Case[] cases;
        
        public int getStartIdx() {
            return charStartIdx;
        }
        public int getLength() {
            return (charEndIdx - charStartIdx + 1);
        }
        
        public List<CoverageRegion> split(CoverageRegion orig) {
            // Sorting happens in place, so the cases array stays reordered after the call. Cases
            // with charStartIdx -1 sort to the front and are then skipped.
            Arrays.sort(cases, new Comparator<Case>() {
                    public int compare(Case arg0, Case arg1) {
                        return arg0.charStartIdx-arg1.charStartIdx;
                    }
                });
            // The last case ends three positions before charEndIdx.
            int lastStartIdx = charEndIdx-3;
            List<CoverageRegion> res = new ArrayList<CoverageRegion>();
            int nextIdx = orig.getStartIndex();
            // Example: orig 0..99, switch 10..80, cases at 20 (hitCount 4) and 50 (hitCount 1).
            // This gives 0..19 with the original count, 20..49 with 4, 50..77 with 1, and 78..99
            // with the original count, so the switch header text keeps the original count.
            for (int idx=0; idx < cases.length; idx++) {
                if (cases[idx].charStartIdx != -1) {
                    int caseEndIdx;
                    if (idx == cases.length-1) {
                        caseEndIdx = lastStartIdx;
                    } else {
                        // the case ends right before the next one starts
                        caseEndIdx = cases[idx+1].charStartIdx - 1;
                    }
                    int caseLength = caseEndIdx - cases[idx].charStartIdx + 1;
                    // Text before each case keeps the original count, and the pieces are
                    // appended in case order.
                    if (cases[idx].charStartIdx > nextIdx) {
                        res.add(new CoverageRegion(nextIdx, cases[idx].charStartIdx - nextIdx,
                                                   orig.getCoveredTimes(), orig.getFcnCalls()));
                    }
                    res.add(new CoverageRegion(cases[idx].charStartIdx, caseLength, cases[idx].hitCount, orig.getFcnCalls()));
                    nextIdx = caseEndIdx + 1;
                }
            }
            int origEndIdx = orig.getStartIndex() + orig.getLength() - 1;
            // Any text after the last case, through the end of the original region, keeps the
            // original count.
            if (nextIdx <= origEndIdx) {
                res.add(new CoverageRegion(nextIdx, origEndIdx - nextIdx + 1,
                                           orig.getCoveredTimes(), orig.getFcnCalls()));
            }
            return res;
        }
    }
    
    public static class Case
    {
        @CoverageByteOffset
        public int charStartIdx;     // beg of case
        @CoverageByteOffset
        public int charExprEndIdx; // end of expr
        public int hitCount;  // times case is run
    }
    
    public static class DeadCodeBlock implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;     // beg of block
        @CoverageByteOffset
        public int charEndIdx;       // end of block
        
        public int getStartIdx() {
            return charStartIdx;
        }
        public int getLength() {
            return charEndIdx - charStartIdx + 1;
        }

        public List<CoverageRegion> split(CoverageRegion orig) {
            // Dead code is given a count of 0 whatever the original region's count was.
            return CoverageRegion.split(orig, charStartIdx, getLength(), 0);
        }
    }
    
    public static class BasicBlockInfo implements Construct
    {
        @CoverageByteOffset
        public int charStartIdx;     // beg of block
        @CoverageByteOffset
        public int charExprEndIdx;
        @CoverageByteOffset
        public int charEndIdx;       // end of block
        public int hits;     // num times block is executed

        @Override
        public int getStartIdx() {
            return charStartIdx;        
        }
        
        public int getLength() {
            return charEndIdx - charStartIdx + 1;        
        }

        public List<CoverageRegion> split(CoverageRegion orig) {
            return CoverageRegion.split(orig, charStartIdx, getLength(), hits);
        }
    }

    /**
     * Unlike the other holders, FcnInfo does not implement Construct, so it is never used to split
     * regions.
     */
    public static class FcnInfo {
        @CoverageByteOffset
        public int charStartIdx;     // beginning of "function"
        @CoverageByteOffset
        public int charExprEndIdx; // end of function expr
        @CoverageByteOffset
        public int charEndIdx;       // end of function
        public String name;     // name of function
        public int calls;    // number of times called
    }

    /**
     * Groups the coverage of one file by construct kind.
     */
    public static class CovInfo
    {
        public File path;    // file that contains this function
        
        public FcnInfo[] fcnInfos;
        public IfInfo[] ifInfos;
        public SwitchInfo[] switchInfos;
        public ForInfo[] forInfos;
        public WhileInfo[] whileInfos;
        public BasicBlockInfo[] basicBlockInfos;
        public DeadCodeBlock[] deadCodeBlocks;
    }
    
    /**
     * Static analysis data: source positions and text of a basic block, with maxHits kept
     * alongside.
     */
    public static class StaticBasicBlock
    {
        @CoverageByteOffset
        public int charStartIdx;
        @CoverageByteOffset
        public int charEndIdx;
        public String code;
        public int maxHits;
    }
    
    public static class StaticAnalysisInfo
    {
        public File scriptPath;
        public StaticBasicBlock[] basicBlocks;
    }
}
