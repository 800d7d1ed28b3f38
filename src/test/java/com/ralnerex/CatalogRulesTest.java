/*
 * Builds FilterField and FilterQuery directly, without the dialog, and checks the operator codes,
 * the where clause and the condition texts they produce. It then loads a catalog through
 * MonetaLoader and matches its coins against fresh queries. Every query and field is built anew,
 * so no state carries over between assertions. Loading needs start() first, and the last test
 * switches the language and locale qualifiers before loading Russian data.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The rules under the catalog screens: filter codes, the filter's SQL and text, matching coins, loading a catalog. */
public class CatalogRulesTest extends AppTestCase {

    /**
     * Title and name get the same string; min and max are the dialog positions of the first and
     * second condition, and from and to are their values.
     */
    private static FilterField field(String title, FieldType type, int min, String from, int max, String to) {
        FilterField field = new FilterField(title, title, type);
        field.setMinValue(min);
        field.setFromValue(from);
        field.setMaxValue(max);
        field.setToValue(to);
        return field;
    }

    /**
     * Each value serves as both positions, giving min/max pairs; for ftInteger, position 1 gives
     * 5/3.
     */
    private static String codes(FieldType type, int... values) {
        StringBuilder result = new StringBuilder();
        for (int value : values) {
            FilterField field = field("f", type, value, "", value, "");
            result.append(field.getMinCode()).append('/').append(field.getMaxCode()).append(' ');
        }
        return result.toString().trim();
    }

    /**
     * Fields are added in order, and the AND terms of the where clause follow that order.
     */
    private static FilterQuery query(FilterField... fields) {
        FilterQuery query = new FilterQuery(RuntimeEnvironment.getApplication());
        for (FilterField field : fields) {
            query.addField(field);
        }
        return query;
    }

    @Test
    public void filterFieldsMapTheDialogsPositionsToOperatorCodes() {
        // numbers: (none) = <> < <= >= > "has no value" "has value"; second condition (none) < <=
        assertEquals("0/0 5/3 6/4 3/5 4/6 7/7 8/8 9/9 10/10", codes(FieldType.ftInteger, 0, 1, 2, 3, 4, 5, 6, 7, 8));
        assertEquals("5/3 7/7", codes(FieldType.ftDate, 1, 5));
        // lists: (none) "in list" "not in list" "has no value" "has value"
        assertEquals("0/0 5/5 6/6 9/9 10/10", codes(FieldType.ftNominal, 0, 1, 2, 3, 4));
        // A value of 1 on an embedded string gives code 11, which describeFilter below reads as
        // contains.
        assertEquals("0/0 11/11", codes(FieldType.ftEmbededString, 0, 1));
        // On ftString, code 1 (begins with) and code 11 pass through unchanged.
        assertEquals("1/1 11/11", codes(FieldType.ftString, 1, 11));
        // Images take no condition: any position gives 0/0.
        assertEquals("0/0", codes(FieldType.ftImage, 3));
    }

    @Test
    public void aFilterQueryBuildsItsWhereClauseAndDescribesItsConditions() {
        FilterQuery query = query(field("nominal", FieldType.ftNominal, 1, "1 mark,2 marks", 0, "11,12"),
                field("year", FieldType.ftInteger, 5, "1961", 2, "1991"),
                field("mydescription", FieldType.ftEmbededString, 1, "O'Ak", 0, ""),
                field("A2.mint", FieldType.ftString, 1, "Vi", 0, ""),
                field("date", FieldType.ftDate, 3, "100", 0, ""),
                field("grade", FieldType.ftGrade, 2, "F", 0, "3"),
                field("price", FieldType.ftFloat, 1, "", 0, ""));
        assertTrue(query.isFilterApplied());
        // Nominal uses its to value 11,12 for IN; year 5/2 gives >= and <=; the description is
        // lower-cased, its quote doubled and wrapped in % for contains; A2.mint keeps its prefix,
        // gains _ and a trailing % for begins with; the date value is quoted; grade position 2
        // gives != with the to value 3; price has no value and adds nothing.
        assertEquals("(A1.nominal IN (11,12)) AND (A1.year>=1961) AND (A1.year<=1991)"
                + " AND (LOWER(A1.mydescription_) LIKE '%o''ak%') AND (LOWER(A2.mint_) LIKE 'vi%')"
                + " AND (A1.date<'100') AND (A1.grade!=3)", query.buildWhereClause());
        // copy keeps the fields that apply
        assertEquals(6, query.copy().getFilterFields().size());
        assertEquals("", query(field("year", FieldType.ftInteger, 1, "", 0, "")).buildWhereClause());
        assertFalse(query(field("year", FieldType.ftInteger, 1, "", 0, "")).isFilterApplied());
        // On a number, has no value matches 0 as well as NULL.
        assertEquals("(A1.year=0 OR A1.year IS NULL)", query(field("year", FieldType.ftInteger, 7, "", 0, "")).buildWhereClause());
        // A comma list under = becomes IN; the numbers are trimmed and left bare, while the
        // non-number is quoted.
        assertEquals("(A1.year IN (1961,1975,'x'))", query(field("year", FieldType.ftInteger, 1, "1961, 1975,x", 0, "")).buildWhereClause());

        // describeFilter takes an operator code, not a dialog position: 7 is >=, 10 is has value,
        // and 0 gives an empty text.
        assertEquals("begins with Ab%", query.describeFilter("Ab", 1));
        assertEquals(">= 1961", query.describeFilter("1961", 7));
        assertEquals("has value", query.describeFilter("x", 10));
        assertEquals("contains %oak%", query.describeFilter("oak", 11));
        assertEquals("", query.describeFilter("oak", 0));
    }

    /**
     * Loads every coin of catalog 10 together with its rows; insertBlankFields adds the blank row
     * that the price rows follow.
     */
    private static List<MonetaItem> austria() {
        MonetaLoader loader = new MonetaLoader(RuntimeEnvironment.getApplication(), 10, 0);
        loader.loadAll();
        loader.insertBlankFields();
        return loader.getItems();
    }

    /** The coins that match, each with the years it keeps: "9:1961,1975" (nominal id, years). */
    private static String matching(FilterField... fields) {
        List<String> result = new ArrayList<>();
        for (MonetaItem item : austria()) {
            // Every coin is tested against a fresh copy of a freshly built query, with a Russian
            // and a US locale.
            if (item.matchesFilter(query(fields).copy(), new Locale("ru"), Locale.US)) {
                StringBuilder years = new StringBuilder();
                for (MonetaField row : item.copy().fields) {
                    // The blank row has year 0 and is skipped, so only real years are joined.
                    years.append(row.year == 0 ? "" : (years.length() > 0 ? "," : "") + row.year);
                }
                result.add(item.group + ":" + years);
            }
        }
        return String.join(" ", result);
    }

    @Test
    public void aDescriptionMatchesWhenEveryTermJoinedByAndIsThereInAnyCase() {
        start();
        // HORSE & rider matches only the 5 schilling, whose description has both words in another
        // case; edelweiss and horse appear together on no coin.
        assertEquals("10:1968,1995,1975", matching(field("3", FieldType.ftEmbededString, 1, "HORSE & rider", 0, "")));
        assertEquals("", matching(field("3", FieldType.ftEmbededString, 1, "horse & edelweiss", 0, "")));
    }

    @Test
    public void aCatalogLoadsInTheAppsLanguageWithItsPriceRows() {
        start();
        List<MonetaItem> items = austria();
        MonetaItem mozart = items.get(0);
        assertEquals("1 euro", mozart.name);
        assertEquals("Mozart, <a href='http://ralnerex.example/austria_euro'>more</a>", mozart.nameAlt);
        assertEquals(Arrays.asList("Mozart", "o1003", "r1003", "KM# 3088", "7.5", "23.25", "Vienna", "bimetallic"),
                Arrays.asList(mozart.fineness, mozart.imageObvName, mozart.imageRevName, mozart.catalogNum,
                        mozart.weight, mozart.diameter, mozart.mint, mozart.material));
        // the blank header row, then the price rows: regular coins, then proofs, each by year
        MonetaField proof = items.get(2).getField(3);
        // The third coin has four rows, and index 3 is its proof: rid 2, year 1975, mintage 64500,
        // four grade prices, proof set and noShowSd clear.
        assertEquals("4 2 1975 64500 300.0/400.0/500.0/650.0 true false", items.get(2).getFieldCount() + " " + proof.rid
                + " " + proof.year + " " + proof.mintage + " " + proof.priceF + "/" + proof.priceVf + "/" + proof.priceXf
                + "/" + proof.priceUnc + " " + proof.proof + " " + proof.noShowSd);
        // Unlike that proof row, the euro's row 2 has noShowSd set.
        assertTrue(mozart.getField(2).noShowSd);
        assertEquals(0, mozart.getField(0).year);

        // With languageIndex 0 and the ru qualifiers set, a new loader reads the Russian names.
        AppConfig.getInstance().languageIndex = 0;
        RuntimeEnvironment.setQualifiers("ru");
        MonetaLoader russian = new MonetaLoader(RuntimeEnvironment.getApplication(), 3, 0);
        russian.loadAll();
        assertEquals("5 центов Дубовая ветвь, евроцент Дубовая ветвь", russian.getItem(0).name + " "
                + russian.getItem(0).nameAlt + " " + russian.getItem(0).fineness);
        // A coin with no name loads as an empty string, not null.
        assertEquals("", russian.getItem(7).name);

        // Catalog 11 loads without error and has no coins.
        MonetaLoader none = new MonetaLoader(RuntimeEnvironment.getApplication(), 11, 0);
        none.loadAll();
        assertEquals(0, none.getCount());
    }
}
