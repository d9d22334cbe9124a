package com.garrobex.common.predicate;

/**
 * Interface used to test values of a given type.
 *
 * The implementation isn't particularly fancy, although the inverse of a
 * predicate can be returned with the method not, and two separate predicates
 * can be combined either with a logical or or a logical and.
 *
 * @param <T>
 *          The type of class to test for satisfaction.
 */
public interface Predicate<T>
{
  /**
   * Test to see if the given instance of type {@code <T>} satisfies the filter.
   *
   * @param value
   *          The value to test for satisfaction.
   *
   * @return {@code true} if the given value passes the filter. {@code false}
   *         otherwise.
   */
  boolean test(T value);

  /**
   * Returns true if this filter will always produce the same result every time
   * it is evaluated.
   *
   * @return true if the value returned by {@link #test(Object)} is constant.
   */
  boolean isConstant();

  /**
   * Logical and operator. The result of this will be true iff both predicates
   * evaluate to true.
   *
   * @param that
   *          The predicate to 'and' with this one.
   *
   * @return A new predicate that represents this predicate logically and'ed
   *         with that predicate.
   */
  Predicate<T> and(Predicate<T> that);

  /**
   * Logical or operator. The result of this will be true iff either of this
   * predicate and that predicate evaluate to true.
   *
   * @param that
   *          The predicate to 'or' with this one.
   *
   * @return A new predicate that represents this predicate logically or'ed with
   *         that predicate.
   */
  Predicate<T> or(Predicate<T> that);

  /**
   * Logical not operator. The result of this will be the inverse of evaluating
   * the given predicate.
   *
   * @param that
   *          The predicate to negate.
   *
   * @return A new predicate that represents logically negating that predicate.
   */
  Predicate<T> not(Predicate<T> that);
}
