/*
 * Base for predicates: test stays abstract, isConstant always reports false, and and/or/not build
 * the combinator classes.
 */
package com.garrobex.common.predicate;

public abstract class AbstractPredicate<T> implements Predicate<T>
{
  @Override
  public abstract boolean test(T value);

  @Override
  public boolean isConstant()
  {
    return false;
  }

  @Override
  public Predicate<T> and(Predicate<T> that)
  {
    return new AndPredicate<T>(this, that);
  }

  @Override
  public Predicate<T> or(Predicate<T> that)
  {
    return new OrPredicate<T>(this, that);
  }

  /**
   * Negates only the argument; this predicate plays no part in the result.
   */
  @Override
  public Predicate<T> not(Predicate<T> that)
  {
    return new NotPredicate<T>(that);
  }
}
