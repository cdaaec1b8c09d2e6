package com.borland.bms.common.currency;

import com.borland.bms.common.config.LegatoConfig;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

/**
 * An amount in one currency.
 */
public class Money {

	/**
	 * Used for every division, so that a quotient keeps its fraction (1 / 1.25 gives 0.8).
	 */
	public static final MathContext ROUNDING_MODE = MathContext.DECIMAL64;

	private Currency currency;
	private BigDecimal amount;

	public Money(Currency currency, BigDecimal amount) {
		this.currency = currency;
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public Currency getCurrency() {
		return currency;
	}

	public Money divide(BigDecimal divisor) {
		return new Money(currency, amount.divide(divisor, ROUNDING_MODE));
	}

	/**
	 * The currency that all amounts are converted to, from the baseCurrency setting.
	 */
	public static Currency getBaseCurrency() {
		return Currency.getInstance(LegatoConfig.getBaseCurrency());
	}
}
