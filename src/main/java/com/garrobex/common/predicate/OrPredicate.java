package com.garrobex.common.predicate;

/**
 * {@link Predicate} class that implements a logical OR between two other
 * {@link Predicate}s.
 */
public class OrPredicate<T> extends AbstractPredicate<T>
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
   * Create a new {@link OrPredicate} between two other predicates.
   *
   * @param first
   *          The first (left) predicate.
   * @param second
   *          The second (right) predicate.
   */
  public OrPredicate(Predicate<T> first, Predicate<T> second)
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean test(T value)
  {
    return first.test(value) || second.test(value);
  }
}
