package com.garrobex.common.predicate;

/**
 * {@link Predicate} class that implements a logical NOT operation of another
 * {@link Predicate}.
 */
public class NotPredicate<T> extends AbstractPredicate<T>
{
  /**
   * The predicate to negate.
   */
  private Predicate<T> predicate;

  /**
   * Create a new {@link NotPredicate}.
   *
   * @param predicate
   *          The predicate to negate.
   */
  public NotPredicate(Predicate<T> predicate)
  {
    this.predicate = predicate;
  }

  @Override
  public boolean test(T value)
  {
    return !predicate.test(value);
  }
}
