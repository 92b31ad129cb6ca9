/*
 * Represents an expression in a function as a FunctionScopedKey whose key is an Interval from
 * start to start plus length, along with a focal position used when jumping to it. Start, end and
 * length are read from that Interval, and equality and hashing come from FunctionScopedKey. A
 * nested PositionRange pairs an expression with a half-open range and orders ranges by function
 * name, then so that an enclosing range sorts after the ranges it contains.
 */
package com.mathworks.toolbox.coder.model;

import org.jetbrains.annotations.NotNull;

public final class Expression extends FunctionScopedKey<Interval> implements CodableEntity
{
    /**
     * The position of this expression's "focal" point, that is, if the user decides to
     * "jump to" this expression in an editor, this is the position at which the cursor will
     * be placed in the editor.
     */
    private final int fFocalPosition;

    public Expression(@NotNull final Function function, final int start, final int length)
    {
        // -1 means no focal position.
        this(function, start, length, -1);
    }

    public Expression(@NotNull final Function function,
                      final int start,
                      final int length,
                      final int focalPosition)
    {
        // The interval ends at start + length, e.g. start 5 and length 3 give end 8.
        super(function, new Interval(start, start + length));
        // Negative focal positions are clamped to -1.
        fFocalPosition = Math.max(-1, focalPosition);
    }

    public int getStart()
    {
        return getKey().getStart();
    }

    public int getEnd()
    {
        return getKey().getEnd();
    }

    public int getLength()
    {
        return getKey().getLength();
    }

    public int getFocalPosition()
    {
        return fFocalPosition;
    }

    /**
     * Always reports EXPRESSION as the codable entity type.
     */
    public Type getEntityType()
    {
        return Type.EXPRESSION;
    }

    @Override
    public String toString()
    {
        return String.format("Expression [start=%d][end=%d]", getStart(), getEnd());
    }

    /**
     * Ranges compare by function name first, then by nesting, then by start position.
     */
    private static class PositionRange
            implements Comparable<PositionRange>
    {
        private final int fStart;
        private final int fEnd;
        private final Expression fExpression;

        public PositionRange(@NotNull final Expression expression,
                             final int start,
                             final int end)
        {
            fStart = start;
            fEnd = end;
            fExpression = expression;
        }

        public PositionRange(@NotNull final Expression expression,
                             final int length)
        {
            // Starts at the expression's start with the given length, e.g. start 10 and length 4
            // give [10, 14).
            this(expression, expression.getStart(), expression.getStart() + length);
        }

        public int getLength()
        {
            return getEnd() - getStart();
        }

        public int getEnd()
        {
            return fEnd;
        }

        public int getStart()
        {
            return fStart;
        }

        public Expression getExpression()
        {
            return fExpression;
        }

        /**
         * Half-open: the end position itself lies outside.
         */
        public boolean contains(final int position)
        {
            return fStart <= position && position < fEnd;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof PositionRange))
            {
                return false;
            }

            final PositionRange positionRange = (PositionRange) o;

            if (fEnd != positionRange.fEnd)
            {
                return false;
            }
            if (fStart != positionRange.fStart)
            {
                return false;
            }
            if (!fExpression.equals(positionRange.fExpression))
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            int result = fStart;
            result = 31 * result + fEnd;
            result = 31 * result + fExpression.hashCode();
            return result;
        }

        public boolean contains(@NotNull final PositionRange other)
        {
            // True when other lies inside this range and differs at one end or both, so an
            // identical range does not count as contained.
            return fStart <= other.fStart && fEnd > other.fEnd
                    || fStart < other.fStart && fEnd >= other.fEnd;
        }

        /**
         * In one function, [2,10) against [4,6) gives 1 and the reverse gives -1; [2,5) against
         * [4,9), overlapping without nesting, falls to the start comparison and gives -1.
         * Identical bounds on equal expressions give 0, but identical bounds on different
         * expressions give 1.
         */
        public int compareTo(@NotNull final PositionRange o)
        {
            int result = fExpression.getFunction().getName().compareTo(
                    o.getExpression().getFunction().getName());

            if (result != 0)
            {
                return result;
            }

            if (contains(o))
            {
                return 1;
            }

            if (o.contains(this))
            {
                return -1;
            }

            if (equals(o))
            {
                return 0;
            }

            return fStart < o.fStart ? -1 : 1;
        }
    }
}
