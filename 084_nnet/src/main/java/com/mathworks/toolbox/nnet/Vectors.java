/*
 * Builds new java.util.Vector instances from a fixed list of arguments and appends one Vector onto
 * another. There are 22 newVector overloads, for 1 through 19, 24, 26 and 32 arguments. Each one
 * creates a fresh Vector, adds its arguments in parameter order and returns it, so element N ends
 * up at index N-1. appendTo changes its target in place by growing it to the combined size and
 * then copying the source elements into the new tail slots. The class holds no state, so its
 * methods can be called in any order and do not depend on each other.
 */
package com.mathworks.toolbox.nnet;

import java.util.Vector;

/**
 * The class is final and its only constructor is private, so it can be neither instantiated nor
 * subclassed. Its static methods are its whole surface, and none of them reads or writes shared
 * fields.
 */
public final class Vectors
{
  /**
   * Being private and empty, this constructor only blocks instantiation from outside the class.
   * Nothing inside the class calls it either.
   */
  private Vectors()
  { }

  /**
   * The Java compiler picks an overload by argument count, so a call with one argument lands here.
   * Passing an Object[] gives a Vector of size 1 whose single element is the array itself, because
   * the array is not spread into separate elements. A null argument is stored as a null element
   * and still counts toward size().
   */
  public static Vector newVector(
    final Object element)
  {
    // The initial capacity of 1 matches the number of elements added, so the single addElement
    // call fills the backing array without reallocating it.
    final Vector vector = new Vector(1);
    // addElement appends at the end of the Vector, so the element lands at index 0.
    vector.addElement(element);
    return vector;
  }

  /**
   * Returns a new Vector of size 2, with element1 at index 0 and element2 at index 1. Passing the
   * same object twice stores the reference twice, and the size is still 2.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2)
  {
    // Capacity 2 equals the count of the following appends, so neither append grows the array.
    final Vector vector = new Vector(2);
    vector.addElement(element1);
    vector.addElement(element2);
    return vector;
  }

  /**
   * Each call returns its own new Vector, so a caller can add to, remove from or reorder the
   * result without affecting results from other calls. The arguments themselves are stored as
   * references and are not copied.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3)
  {
    // The order of the appends below fixes the layout. For example, newVector(a, b,
    // c).elementAt(2) returns c.
    final Vector vector = new Vector(3);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    return vector;
  }

  /**
   * Same pattern for four arguments. The size is 4 whether or not any argument is null or
   * repeated.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4)
  {
    // Sizing the Vector to 4 up front means the four addElement calls below never trigger the
    // Vector's internal growth step.
    final Vector vector = new Vector(4);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    return vector;
  }

  /**
   * For five arguments, element5 sits at index 4, the last slot, and lastElement() returns it.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5)
  {
    final Vector vector = new Vector(5);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    return vector;
  }

  /**
   * For six arguments, the result's size is exactly 6 and its capacity starts at 6.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6)
  {
    final Vector vector = new Vector(6);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    return vector;
  }

  /**
   * For seven arguments, a caller that appends more elements later makes the Vector grow past its
   * starting capacity of 7. That happens inside Vector and has no effect on this method.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7)
  {
    // The capacity matches the seven appends that follow.
    final Vector vector = new Vector(7);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    return vector;
  }

  /**
   * For eight arguments, elements come back in parameter order when the Vector is iterated or
   * enumerated with elements().
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8)
  {
    final Vector vector = new Vector(8);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    return vector;
  }

  /**
   * Nine arguments give a Vector of size 9, with element9 at index 8.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9)
  {
    final Vector vector = new Vector(9);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    return vector;
  }

  /**
   * Ten arguments give a Vector of size 10. The appends run in parameter order, one after another.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10)
  {
    final Vector vector = new Vector(10);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    return vector;
  }

  /**
   * Eleven arguments give a Vector of size 11, with element11 at index 10.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11)
  {
    final Vector vector = new Vector(11);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    return vector;
  }

  /**
   * Twelve arguments give a Vector of size 12. As in every overload, null entries are kept in
   * place rather than skipped, so indexes match parameter positions.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12)
  {
    final Vector vector = new Vector(12);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    return vector;
  }

  /**
   * Thirteen arguments give a Vector of size 13, with element13 at index 12.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13)
  {
    final Vector vector = new Vector(13);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    return vector;
  }

  /**
   * Fourteen arguments give a Vector of size 14.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14)
  {
    final Vector vector = new Vector(14);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    return vector;
  }

  /**
   * Fifteen arguments give a Vector of size 15, with element15 at index 14.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15)
  {
    final Vector vector = new Vector(15);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    return vector;
  }

  /**
   * Sixteen arguments give a Vector of size 16, and the initial capacity equals that count.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16)
  {
    final Vector vector = new Vector(16);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    return vector;
  }

  /**
   * Seventeen arguments give a Vector of size 17, with element17 at index 16.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17)
  {
    final Vector vector = new Vector(17);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    return vector;
  }

  /**
   * Eighteen arguments give a Vector of size 18, with element18 at index 17.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17,
    final Object element18)
  {
    final Vector vector = new Vector(18);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    vector.addElement(element18);
    return vector;
  }

  /**
   * Nineteen arguments give a Vector of size 19, with element19 at index 18. The returned size is
   * always the number of addElement calls, whatever capacity the Vector started with.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17,
    final Object element18,
    final Object element19)
  {
    final Vector vector = new Vector(18);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    vector.addElement(element18);
    vector.addElement(element19);
    return vector;
  }

  /**
   * After the 19-argument overload, the next arity in the set is 24. This overload returns a
   * Vector of size 24, with element24 at index 23.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17,
    final Object element18,
    final Object element19,
    final Object element20,
    final Object element21,
    final Object element22,
    final Object element23,
    final Object element24)
  {
    // The capacity of 24 matches the 24 appends that follow.
    final Vector vector = new Vector(24);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    vector.addElement(element18);
    vector.addElement(element19);
    vector.addElement(element20);
    vector.addElement(element21);
    vector.addElement(element22);
    vector.addElement(element23);
    vector.addElement(element24);
    return vector;
  }

  /**
   * Twenty-six arguments give a Vector of size 26, with element26 at index 25. Because Vector
   * grows itself when it needs to, the reported size still counts every argument.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17,
    final Object element18,
    final Object element19,
    final Object element20,
    final Object element21,
    final Object element22,
    final Object element23,
    final Object element24,
    final Object element25,
    final Object element26)
  {
    final Vector vector = new Vector(24);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    vector.addElement(element18);
    vector.addElement(element19);
    vector.addElement(element20);
    vector.addElement(element21);
    vector.addElement(element22);
    vector.addElement(element23);
    vector.addElement(element24);
    vector.addElement(element25);
    vector.addElement(element26);
    return vector;
  }

  /**
   * The largest overload takes 32 arguments and returns a Vector of size 32, with element32 at
   * index 31.
   */
  public static Vector newVector(
    final Object element1,
    final Object element2,
    final Object element3,
    final Object element4,
    final Object element5,
    final Object element6,
    final Object element7,
    final Object element8,
    final Object element9,
    final Object element10,
    final Object element11,
    final Object element12,
    final Object element13,
    final Object element14,
    final Object element15,
    final Object element16,
    final Object element17,
    final Object element18,
    final Object element19,
    final Object element20,
    final Object element21,
    final Object element22,
    final Object element23,
    final Object element24,
    final Object element25,
    final Object element26,
    final Object element27,
    final Object element28,
    final Object element29,
    final Object element30,
    final Object element31,
    final Object element32)
  {
    // The capacity of 32 equals the number of appends below.
    final Vector vector = new Vector(32);
    vector.addElement(element1);
    vector.addElement(element2);
    vector.addElement(element3);
    vector.addElement(element4);
    vector.addElement(element5);
    vector.addElement(element6);
    vector.addElement(element7);
    vector.addElement(element8);
    vector.addElement(element9);
    vector.addElement(element10);
    vector.addElement(element11);
    vector.addElement(element12);
    vector.addElement(element13);
    vector.addElement(element14);
    vector.addElement(element15);
    vector.addElement(element16);
    vector.addElement(element17);
    vector.addElement(element18);
    vector.addElement(element19);
    vector.addElement(element20);
    vector.addElement(element21);
    vector.addElement(element22);
    vector.addElement(element23);
    vector.addElement(element24);
    vector.addElement(element25);
    vector.addElement(element26);
    vector.addElement(element27);
    vector.addElement(element28);
    vector.addElement(element29);
    vector.addElement(element30);
    vector.addElement(element31);
    vector.addElement(element32);
    return vector;
  }

  /**
   * Modifies target in place and leaves source unchanged, unless the two are the same object.
   * Neither may be null, because size() is called on both. If source is empty, setSize keeps the
   * target's current size and the loop does not run, so target is left as it was.
   */
  public static void appendTo(
    final Vector target,
    final Vector source)
  {
    // Concatenate source onto target.
    final int targetLength = target.size();
    // Both sizes are read before target is resized. This keeps the copy correct when target and
    // source are the same Vector: a Vector [a, b] passed as both arguments becomes [a, b, a, b],
    // because the loop reads only indexes 0 and 1, which setSize does not touch.
    final int sourceLength = source.size();
    // setSize extends target with null slots at the end, so the source elements can then be
    // written by index. For example, target [a, b] with source [c] becomes [a, b, null] here.
    target.setSize(targetLength + sourceLength);
    // Each index in source maps to targetLength + index in target, which keeps source order. In
    // the example, index 0 writes c into slot 2, giving [a, b, c].
    for (int index = 0; index < sourceLength; index++) {
      // setElementAt accepts only indexes below the current size, and the earlier setSize call is
      // what makes every slot from targetLength upward valid. Elements are copied as references,
      // so target and source end up sharing the same element objects.
      target.setElementAt(source.elementAt(index), targetLength + index);
    }
  }
}
