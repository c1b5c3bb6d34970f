/*
 * Holds a TransactionContexts value that is fixed at construction and exposed through a getter.
 */
package com.zy16163.cloudphone.core;

public final class TransactionContextHolder {
  private final TransactionContexts transactionContexts;

  public TransactionContextHolder(TransactionContexts transactionContexts, ErrorDetails error) {
    // The value passes through Preconditions.requireNonNull, with a message for the null case.
    this.transactionContexts = Preconditions.requireNonNull(transactionContexts, "transactionContexts is required");
  }

  public TransactionContexts getTransactionContexts() {
    return this.transactionContexts;
  }
}
