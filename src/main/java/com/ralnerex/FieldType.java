package com.ralnerex;

// Supported filter and list field types.
public enum FieldType
{
	ftString,
	ftInteger,
	ftFloat,
	ftDate,
	ftImage,
	/**
	 * Filtered like ftString: quoted and compared in lower case.
	 */
	ftEmbededString,
	ftGrade,
	ftNominal
}
