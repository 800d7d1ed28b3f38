/*
 * Holds a list of filter fields and turns the active ones into an SQL WHERE fragment, joining
 * their clauses with AND; each field's operator code selects the comparison. A field counts as
 * active when its min code is above 0 and its from value is non-empty, or when the code is 9 or
 * 10, which need no value. buildWhereClause, refreshFilterApplied and copy all use this same test.
 * Operator labels come from the filter_expression array, indexed by the same codes.
 */
package com.ralnerex;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Helper class to apply filtering options to the listing of items.
public class FilterQuery {

	private Context context;
	private List<FilterField> filterFields;
	private boolean filterApplied = false;
	private boolean fieldsChanged = false;
	private boolean matchAll = true;
	private String[] operators;

	public FilterQuery(Context context)
	{
		this.context = context;
		operators = context.getResources().getStringArray(R.array.filter_expression);
		filterFields = new ArrayList<FilterField>();
	}

	public void clearFilters()
	{
		filterFields.clear();
		filterApplied = false;
		fieldsChanged = false;
	}

	/**
	 * Codes 1 to 8 give the label and the value, with "%" added for codes 1 and 2; codes 9 and 10
	 * give the label alone; code 11 wraps the value in "%"; any other code, including 0, gives an
	 * empty string.
	 */
	public String describeFilter(String value, int code)
	{
		String result = "";
		if (code > 0 && code < 9)
		{
			result = operators[code] + " " + value;
			if (code > 0 && code < 3)
				result += "%";
		}
		else if (code >= 9 && code < 11)
		{
			result = operators[code];
		}
		else if (code == 11)
		{
			result = operators[code] + " %" + value + "%";
		}
		return result;
	}

	private String buildClause(String value,
			String title,
			int code,
			boolean useQuotes,
			boolean isDate)
	{
		// A title without a dot is qualified with the "A1." alias. Text fields compare lower-cased
		// values against a LOWER(...) column, and the zero checks use 0 for numbers but an empty
		// quoted string for text and dates.
		String titleQualified = title.contains(".") ?
				title : "A1." + title;
		String quoting = (useQuotes || isDate) ? "'" : "";
		String lowerPrefix = useQuotes ?
				"LOWER(" : "";
		String lowerSuffix = useQuotes ?
				")" : "";
		String zeroValue = (useQuotes || isDate) ?
				"" : "0";
		String result;
		Locale currentLocale = Locale.getDefault();
		if (useQuotes)
		{
			result = value.toLowerCase(currentLocale);
			titleQualified =
					lowerPrefix +
					titleQualified +
					"_" +
					lowerSuffix;
		}
		else if (isDate)
		{
			result = value;
		}
		else
		{
			result = formatNumericValues(value);
		}
		// Escape single quotes inside quoted SQL literals
		if (useQuotes || isDate)
		{
			result = result.replace("'", "''");
		}
		
		// Only unquoted numeric values can form a list, which codes 5 and 6 use; for title "year",
		// code 5 and value "1990, 2000" the result is "A1.year IN (1990,2000)".
		boolean isListOfValues = !useQuotes && !isDate && value.contains(",");

		switch (code)
		{
		case 1: // Begins with
			result = titleQualified + " LIKE " +
				quoting + result + "%" + quoting;
			break;
		case 2: // Does not begin with
			result = titleQualified + " NOT LIKE " +
					quoting + result + "%" + quoting;
			break;
		case 3: // <
			result = titleQualified + "<" +
					quoting + result + quoting;
			break;
		case 4: // <=
			result = titleQualified + "<=" +
					quoting + result + quoting;
			break;
		case 5: // =
			if (isListOfValues)
			{
				result = titleQualified + " IN (" +
						quoting + result + quoting + ")";
			}
			else
			{
				result = titleQualified + "=" +
						quoting + result + quoting;
			}
			break;
		case 6: // <>
			if (isListOfValues)
			{
				result = titleQualified + " NOT IN (" +
						quoting + result + quoting + ")";
			}
			else
			{
				result = titleQualified + "!=" +
						quoting + result + quoting;
			}
			break;
		case 7: // >=
			result = titleQualified + ">=" +
					quoting + result + quoting;
			break;
		case 8: // >
			result = titleQualified + ">" +
					quoting + result + quoting;
			break;
		case 9: // Has no value
			result = titleQualified + "=" +
					quoting + zeroValue + quoting + " OR " +
					titleQualified + " IS NULL";
			break;
		case 10: // Has value
			result = titleQualified + "<>" +
					quoting + zeroValue + quoting + " AND " +
					titleQualified + " IS NOT NULL";
			break;
		case 11: // Contains substring
			result = titleQualified + " LIKE " + 
					quoting + "%" + result + "%" + quoting;
			break;
		// An unknown code returns the prepared value itself rather than a comparison.
		default:
			break;
		}
		return result;
	}

	/**
	 * Each comma-separated part is trimmed and kept bare when BigDecimal parses it, or else quoted
	 * with inner quotes doubled, so "5, abc" becomes "5,'abc'". The -1 limit keeps empty parts,
	 * which become ''.
	 */
	private static String formatNumericValues(String value)
	{
		String[] parts = value.split(",", -1);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				builder.append(",");
			String part = parts[i].trim();
			try
			{
				new BigDecimal(part);
				builder.append(part);
			}
			catch (NumberFormatException e)
			{
				builder.append("'").append(part.replace("'", "''")).append("'");
			}
		}
		return builder.toString();
	}

	public String buildWhereClause()
	{
		String where = "";
		for (FilterField field : filterFields)
		{
			int minCode = field.getMinCode();
			if ((minCode > 0 && field.getFromValue().length() > 0) ||
					minCode == 9 || minCode == 10)
			{
				String clause;
				// List-type fields filter on the to value as unquoted numbers with the min code.
				// Other fields use the from value, and when both a max value and a to value are
				// set they add a second clause with the max code.
				if (field.isListType())
				{
					clause = "(" + buildClause(field.getToValue(),
							field.getTitle(),
							minCode,
							false,
							false) + ")";
				}
				else
				{					
					boolean addQuotes = false;
					if (field.getType().equals(FieldType.ftString) || 
							field.getType().equals(FieldType.ftEmbededString))
					{
						addQuotes = true;
					}
					boolean isDate = field.getType().equals(FieldType.ftDate);
					clause = "(" + buildClause(field.getFromValue(),
							field.getTitle(),
							minCode,
							addQuotes,
							isDate) + ")";
					if (field.getMaxValue() > 0 && field.getToValue().length() > 0)
					{
						clause +=
								" AND " +
										"(" + buildClause(field.getToValue(),
												field.getTitle(),
												field.getMaxCode(),
												addQuotes,
												isDate) + ")";
					}
				}
				where += clause + " AND ";
			}
		}
		// Drops the trailing five-character " AND "; with no active field the result is an empty
		// string.
		if (where.length() > 5)
		{
			where = where.substring(0, where.length() - 5);
		}
		return where;
	}

	/**
	 * Replaces this query's fields with copies of the source's fields, rather than adding to them,
	 * and takes the source's flags as they are.
	 */
	public void copyFrom(FilterQuery source)
	{
		this.filterApplied = source.filterApplied;
		this.fieldsChanged = source.fieldsChanged;
		this.matchAll = source.matchAll;
		this.filterFields.clear();
		for (FilterField field : source.filterFields)
		{
			this.filterFields.add(field.copy());
		}
	}

	public boolean refreshFilterApplied()
	{
		filterApplied = false;
		for (FilterField field : filterFields)
		{
			int minCode = field.getMinCode();
			if ((minCode > 0 && field.getFromValue().length() > 0) ||
					minCode == 9 || minCode == 10)
			{
				filterApplied = true;
				break;
			}
		}
		return filterApplied;
	}

	public FilterField findFieldByName(String name)
	{
		FilterField result = null;
		for (FilterField field : filterFields)
		{
			if (field.getTitle().equals(name))
			{
				result = field;
				break;
			}
		}
		return result;
	}

	/**
	 * The flag is recomputed only while it is false, so once set it stays true until clearFilters
	 * or refreshFilterApplied resets it.
	 */
	public void addField(FilterField field)
	{
		filterFields.add(field);
		if (!filterApplied)
		{
			refreshFilterApplied();
		}
	}

	public boolean isFilterApplied()
	{
		return filterApplied;
	}

	/**
	 * Returns the live list, so changes made through it leave the applied flag as it was.
	 */
	public List<FilterField> getFilterFields()
	{
		return filterFields;
	}

	public FilterField getFilterField(int index)
	{
		return filterFields.get(index);
	}

	/**
	 * Unlike copyFrom, this keeps only active fields, while the flags are copied unchanged.
	 */
	public FilterQuery copy()
	{
		FilterQuery result = new FilterQuery(context);
		result.filterApplied = this.filterApplied;
		result.fieldsChanged = this.fieldsChanged;
		result.matchAll = this.matchAll;

		for (FilterField field : filterFields)
		{
			int minCode = field.getMinCode();
			if ((minCode > 0 && field.getFromValue().length() > 0) ||
					minCode == 9 || minCode == 10)
			{
				result.filterFields.add(field.copy());
			}
		}
		return result;
	}
}
