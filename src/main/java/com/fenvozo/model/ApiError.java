/*
 * Holds an API error response and turns it into readable text: the server's error_message if
 * present, otherwise a table entry for the code, followed by one line for each ErrorPair in
 * errors.
 */
package com.fenvozo.model;

import java.util.List;

public class ApiError {

	/**
	 * Position matches error_code; index 0 is never read because only codes from 1 to 8 use the
	 * table.
	 */
	private final static String[] ERROR_MESSAGES = new String[] {
			"",
			"Invalid session parameter",
			"Invalid Email Address",
			"Empty Password",
			"Invalid Password",
			"Invalid Source",
			"Invalid Action",
			"Invalid Article",
			"Invalid Check Out Data"
	};

	public int error_code;

	public String error_message;

	public List<ErrorPair> errors;

	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (error_message != null) {
			sb.append(error_message);
		}
		else {
			// For example, code 3 with no message gives "Empty Password", and code 9 gives "Error
			// type 9".
			if (error_code > 0 && error_code < ERROR_MESSAGES.length) {
				sb.append(ERROR_MESSAGES[error_code]);
			}
			else {
				sb.append("Error type " + error_code);
			}
		}
		if (errors != null) {
			for (ErrorPair e: errors) {
				// A pair whose fields are all null appends the text "null".
				sb.append("\n").append(e.getMessage());
			}
		}
		return sb.toString();
	}

	public static class ErrorPair {

		public String contact_salutation_id;

		public String contact_firstname;

		public String contact_surename;

		public String contact_address;

		public String contact_zip;

		public String contact_city;

		public String contact_country_id;

		public String contact_email;

		public String contact_email_confirmation;

		public String payment_option_id;

		public String terms_and_conditions;

		public String count;

		/**
		 * Returns the first non-null field in declaration order, or null if every field is null.
		 */
		public String getMessage() {
			return contact_salutation_id != null ? contact_salutation_id :
					contact_firstname != null ? contact_firstname :
							contact_surename != null ? contact_surename :
									contact_address != null ? contact_address :
											contact_zip != null ? contact_zip :
													contact_city != null ? contact_city :
															contact_country_id != null ? contact_country_id :
																	contact_email != null ? contact_email :
																			contact_email_confirmation != null ? contact_email_confirmation :
																					payment_option_id != null ? payment_option_id :
																							terms_and_conditions != null ? terms_and_conditions :
																									count != null ? count :
																											null;
		}
	}

}
