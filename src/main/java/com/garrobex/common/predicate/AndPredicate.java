package com.garrobex.common.predicate;

/**
 * {@link Predicate} class that implements a logical AND between two other
 * {@link Predicate}s.
 */
public class AndPredicate<T> extends AbstractPredicate<T>
{
  /**
   * The first (left) predicate.
   */
  private Predicate<T> first;

  /**
   * The second (right) predicate.
   */
  private Predicate<T> second;

  /**
   * Create a new {@link AndPredicate} between two other predicates.
   *
   * @param first
   *          The first (left) predicate.
   * @param second
   *          The second (right) predicate.
   */
  public AndPredicate(Predicate<T> first, Predicate<T> second)
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean test(T value)
  {
    return first.test(value) && second.test(value);
  }
}
