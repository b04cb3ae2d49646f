/*
 * Checks that each of the three message exception types, built with no arguments, carries
 * Constants.DEFAULT_ERROR_MESSAGE, and that the wrapped type keeps the very cause object it was
 * given.
 */
package com.ixdaria.obs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MessageExceptionTest
{
	@Test
	void exceptionsWithoutAMessageCarryTheDefaultOne()
	{
		assertEquals(Constants.DEFAULT_ERROR_MESSAGE, new MessageException().getMessage());
		assertEquals(Constants.DEFAULT_ERROR_MESSAGE, new ChainedMessageException().getMessage());
		assertEquals(Constants.DEFAULT_ERROR_MESSAGE, new WrappedMessageException().getMessage());
		Exception cause = new IllegalStateException();
		assertSame(cause, new WrappedMessageException("wrapped", cause).getCause());
	}
}
