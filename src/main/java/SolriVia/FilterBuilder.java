/*
 * Walks a query's WHERE clause and column values to split the criteria into filters a remote
 * service can apply and terms left for the query engine. buildFilters drives the pass:
 * visitExpression puts pushable comparisons into supportedFilters through tryAddFilter and
 * registerFilter and records everything else in unsupportedTerms, then collectNamedFilters fills
 * filtersByLowerName from literal column values. Subclasses hook in through tryCustomFilter,
 * addUnsupportedNode and afterBuild and read the maps afterwards. The static buildFilterExpression
 * turns a filter map into a string and can prune the map to the keys that string uses. Nothing
 * clears the maps or term list, so a second build adds to the first.
 */
package SolriVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class FilterBuilder implements FilterVisitor {
  /**
   * Pushable filters keyed by normalized property name; a later filter on the same column replaces
   * the earlier one.
   */
  protected final Hashtable supportedFilters = new Hashtable();
  /**
   * Filters from literal column values keyed by lower-cased name, so names differing only in case
   * share one entry.
   */
  protected final Hashtable filtersByLowerName = new Hashtable();
  protected java.lang.String filterString = "";
  protected QueryStatement criteria;
  protected OperationType sortOrder;

  protected TableSchema mapper;
  protected TableInfo properties;

  /**
   * Every term recorded here is tagged as a WHERE-clause term.
   */
  protected final ArrayList<UnsupportedTerm> unsupportedTerms = new ArrayList<UnsupportedTerm>();
  /**
   * When false, column items whose literal is null produce no named filter.
   */
  private boolean includeNulls = false;

  public FilterBuilder(QueryStatement aCriteria, TableSchema aMapper) {
    criteria = aCriteria;
    mapper = aMapper;
  }

  /**
   * Order matters: WHERE terms first, then column checks, the SELECT-only hooks, then named column
   * filters, and afterBuild last so a subclass sees both maps filled.
   */
  public void buildFilters() throws SchemaException {
    if (criteria.getWhere() != null) {
      ArrayList filters = new ArrayList();
      visitExpression(criteria.getWhere(), filters, false);
    }

    processCriteria();

    // Only SELECT statements carry sort order, HAVING and ORDER BY; for other statements sortOrder
    // keeps whatever setSortOrder set beforehand.
    if (criteria instanceof SelectStatement) {
      if (((SelectStatement)criteria).getSortOrder() != null)
        setSortOrder(((SelectStatement)criteria).getSortOrder());
      if (((SelectStatement)criteria).getHaving() != null)
        acceptChildNode(((SelectStatement)criteria).getHaving());
      if (((SelectStatement)criteria).getOrderByTerms() != null)
        for (OrderByTerm orderBy : ((SelectStatement)criteria).getOrderByTerms()) {
          acceptOrderBy(orderBy);
        }
    }

    collectNamedFilters();
    afterBuild();
  }

  protected void afterBuild()throws SchemaException {
  }

  protected void collectNamedFilters() throws SchemaException {
    OperandInfo literal;
    for (ColumnItem column : criteria.getColumns()) {
      literal = new OperandInfo();
      // A column without a value is skipped.
      if (column.getValue() == null)
        continue;
      // The value is cast to a literal, so a non-literal value expression throws
      // ClassCastException here.
      ProviderUtil.readLiteral((LiteralExpression)column.getValue(), literal);

      if (literal.value == null && !includeNulls)
        continue;

      FilterEntry newFilter = new FilterEntry();
      // The name is resolved through the schema so the entry carries the schema's spelling and the
      // column type that escapeSpecialChars switches on.
      ColumnInfo columnInfo = mapper.getColumn(column.getName());
      newFilter.setName(columnInfo.getName());
      newFilter.setProperty(columnInfo);
      newFilter.setValue(literal.value);
      escapeSpecialChars(newFilter);
      filtersByLowerName.put(newFilter.getName().toLowerCase(), newFilter);
    }
  }

  /**
   * Only DATE and TIMESTAMP values are escaped; other types and null values are stored back
   * unchanged.
   */
  public void escapeSpecialChars(FilterEntry newFilter) throws SchemaException {
    String value = newFilter.getValue();
    int typeCode = newFilter.getProperty().getDataType();
    if (value != null) {
      switch (typeCode) {
      case Types.DATE:
      case Types.TIMESTAMP:
        value = TextEscaper.escape(value, false, true).toString();
        break;
      }
    }

    newFilter.setValue(value);
  }

  public void processCriteria() throws SchemaException {
    for (ColumnItem column : criteria.getColumns()) {
      isSupportedItem(column);
    }
  }

  /**
   * Returns true only when the whole subtree became service filters. An AND recurses into both
   * sides; any other binary operator pushes nothing and records each leaf, unwrapping NOT, as
   * unsupported. E.g. a = 1 AND (b = 2 OR c = 3): a = 1 may become a filter, b = 2 and c = 3 go to
   * unsupportedTerms, and the call returns false.
   */
  public boolean visitExpression(QueryExpression aExpression, ArrayList<FilterEntry> aFilters, boolean negated) throws SchemaException
  {
    if ((aExpression instanceof BinaryExpression)) {
      BinaryExpression binaryExpr = (BinaryExpression)aExpression;
      LogicalOperator operator = binaryExpr.getOperator();
      ArrayList contextFilters = new ArrayList();
      boolean leftOK = false;
      boolean rightOK = false;

      if (operator == LogicalOperator.And) {
        leftOK = visitExpression(binaryExpr.getLeft(), contextFilters, negated);
        rightOK = visitExpression(binaryExpr.getRight(), aFilters, negated);
      }
      else {
        // any other operator: every leaf term is recorded as unsupported
        Stack checkExpressions = new Stack();
        checkExpressions.push(binaryExpr.getLeft());
        checkExpressions.push(binaryExpr.getRight());
        while (checkExpressions.size() > 0) {
          QueryExpression currentExpression = (QueryExpression)checkExpressions.pop();
          if ((currentExpression instanceof BinaryExpression)) {
            checkExpressions.push(((BinaryExpression)currentExpression).getLeft());
            checkExpressions.push(((BinaryExpression)currentExpression).getRight());
          }
          else {
            if ((currentExpression instanceof NotExpression)) {
              checkExpressions.push(((NotExpression)currentExpression).getOperand());
            }
            else
            unsupportedTerms.add(new UnsupportedTerm(currentExpression, ClauseKind.Where));
          }

        }

      }

      return (rightOK) && (leftOK);
    }if ((aExpression instanceof NotExpression))
    {
      // NOT sets the negated flag rather than toggling it, so NOT NOT x is still treated as
      // negated.
      return visitExpression(((NotExpression)aExpression).getOperand(), aFilters, true);
    }
    if ((aExpression instanceof SubqueryExpression))
    {
      return addUnsupportedNode((SubqueryExpression)aExpression, negated);
    }

    // Any other node is cast to a predicate, so an expression of another kind throws
    // ClassCastException here.
    PredicateExpression pred = (PredicateExpression)aExpression;

    if ((pred.getLeftExpression() instanceof FunctionCallExpression))
    {
      // CONTAINS is the only function comparison accepted; any other function on the left is
      // unsupported.
      if (pred.getOperatorName().toUpperCase().equals("CONTAINS")) {
        return visitContains(pred);
      }
      return addUnsupportedPredicate(pred);
    }

    ComparisonOperator operator = pred.getOperator();

    OperandInfo leftOperand = new OperandInfo();
    OperandInfo rightOperand = new OperandInfo();
    // Custom operators go to tryCustomFilter, whose answer is returned directly; the base class
    // declines them all.
    if (operator == ComparisonOperator.CUSTOM)
    {
      String attributeName = "other:internalname";
      String customOperator = pred.getCustomOperator();
      return tryCustomFilter(pred, leftOperand, rightOperand, mapper, operator, attributeName, customOperator);
    }
    // Fills both operands from the predicate, mapping the column through other:internalname; when
    // this fails the term is recorded as unsupported below.
    boolean supported = ProviderUtil.resolvePredicate(pred, leftOperand, rightOperand, mapper, operator, "other:internalname");

    if (supported)
    {
      return tryAddFilterOrRecord(operator, leftOperand, rightOperand, negated, aExpression);
    }

    unsupportedTerms.add(new UnsupportedTerm(aExpression, ClauseKind.Where));
    return false;
  }

  protected boolean addUnsupportedNode(SubqueryExpression aExpression, boolean negated)
    throws SchemaException
  {
    unsupportedTerms.add(new UnsupportedTerm(aExpression, ClauseKind.Where));
    return false;
  }

  /**
   * Hook for custom comparison operators; the base class accepts none.
   */
  public boolean tryCustomFilter(PredicateExpression pred, OperandInfo leftOperand, OperandInfo rightOperand, TableSchema mapper, ComparisonOperator operator, String attributeName, String customOperator)throws SchemaException {
    return false;
  }

  public boolean tryAddFilter(ComparisonOperator operator, OperandInfo leftOperand, OperandInfo rightOperand, boolean negated)
    throws SchemaException
  {
    boolean supported;
    // Accepts only when the column's other:filterable attribute is true, where absent means false,
    // and the operator appears in other:supportedoperators; the negated argument is not consulted
    // here.
    if ((supported = StringUtil.toBoolean(leftOperand.property.getProperty("other:filterable"), false)) && ProviderUtil.supportsOperator(leftOperand.property.getProperty("other:supportedoperators"), operator))
    {
      registerFilter(operator, leftOperand, rightOperand);
    }
    else supported = false;

    return supported;
  }

  public void registerFilter(ComparisonOperator operator, OperandInfo leftOperand, OperandInfo rightOperand) {
    // The entry keeps both operand values, the operator and the column info for later string
    // building.
    supportedFilters.put(StringUtil.normalizeKey(leftOperand.property.getName()), new FilterEntry(leftOperand.value, rightOperand.value, operator, leftOperand.property));
  }

  /** A negated term is never sent as a filter: it is recorded for the engine. */
  public boolean tryAddFilterOrRecord(ComparisonOperator operator, OperandInfo leftOperand, OperandInfo rightOperand, boolean negated, QueryExpression expression)
    throws SchemaException
  {
    boolean supported = !negated && tryAddFilter(operator, leftOperand, rightOperand, negated);
    if (!supported) {
      unsupportedTerms.add(new UnsupportedTerm(expression, ClauseKind.Where));
    }

    return supported;
  }

  public boolean addUnsupportedPredicate(PredicateExpression aFunction)
    throws SchemaException
  {
    unsupportedTerms.add(new UnsupportedTerm(aFunction, ClauseKind.Where));
    return false;
  }

  /**
   * Expects CONTAINS(column, literal) = 'true'/'false'. A false right-hand side passes
   * negated=true, which no filter accepts; a missing or unparsable value counts as true.
   */
  public boolean visitContains(PredicateExpression pred) throws SchemaException {
    OperandInfo leftOperand = new OperandInfo();
    OperandInfo rightOperand = new OperandInfo();
    ExpressionList params = ((FunctionCallExpression)pred.getLeftExpression()).getArguments();
    // Only a column as first argument and a literal as second can be pushed; other argument shapes
    // are unsupported.
    if (((params.get(0) instanceof ColumnReference)) && ((params.get(1) instanceof LiteralExpression))) {
      // The column is resolved through other:filtername here, not other:internalname as for plain
      // comparisons.
      ProviderUtil.resolveColumn((ColumnReference)params.get(0), leftOperand, mapper, "other:filtername");
      ProviderUtil.readLiteral((LiteralExpression)params.get(1), rightOperand);
      // E.g. CONTAINS(name, 'x') = 'false' gives expectedResult false, hence negated, so the term
      // is recorded as unsupported.
      boolean expectedResult = StringUtil.toBoolean((String)((LiteralExpression)pred.getRightExpression()).getValue(), true);
      return tryAddFilterOrRecord(ComparisonOperator.CONTAINS, leftOperand, rightOperand, !expectedResult, pred);
    }

    unsupportedTerms.add(new UnsupportedTerm(pred, ClauseKind.Where));
    return false;
  }

  /**
   * The base hooks accept everything and record nothing; subclasses override them to check sort
   * terms, HAVING and nodes.
   */
  @Override
  public boolean acceptOrderBy(OrderByTerm aOrderByTerm)
  {
    return true;
  }

  public boolean acceptNode(QueryExpression visited) {
    return true;
  }

  public boolean acceptChildNode(QueryExpression visited) {
    return true;
  }

  @Override
  public boolean checkCriteria(QueryExpression aExpression) {
    try {
      // Walks the statement's WHERE clause again, adding to the same maps and term list; a
      // SchemaException yields false.
      return visitExpression(criteria.getWhere(), new ArrayList<FilterEntry>(), false);
    }
    catch (SchemaException e) {
    }
    return false;
  }

  @Override
  public boolean isSupportedItem(ColumnItem item)
  {
    // Derived columns are the only items rejected.
    return !(item instanceof DerivedColumn);
  }

  @Override
  public ArrayList<UnsupportedTerm> getUnsupportedTerms() {
    return unsupportedTerms;
  }

  public java.lang.String getFilterString() {
    return filterString;
  }

  public Hashtable getSupportedFilters() {
    return supportedFilters;
  }

  public Hashtable getFiltersByLowerName() {
    return filtersByLowerName;
  }

  public void setProperties(TableInfo values) {
    properties = values;
  }

  public void setSortOrder(OperationType aSortOrder) {
    sortOrder = aSortOrder;
  }

  public void setIncludeNulls(boolean value) {
    includeNulls = value;
  }

/**
 * Turns the filter map into a filter string. If sortKeys is set, keys are sorted first so the
 * output is deterministic; otherwise Hashtable order applies.
 */
public static java.lang.String buildFilterExpression(
		Hashtable sourceFilters, java.lang.String[] pathTemplates,
		boolean includeName, boolean useInternalName,
		boolean appendArguments, boolean removeUnusedFilters,
		boolean sortKeys) throws SchemaException
{
    ArrayList filtersReadable = new ArrayList();
    // With sortKeys the keys are copied into an array and sorted before terms are built, e.g. keys
    // b and a become terms a then b.
    if (sortKeys) {
      String unsortedFilterKeys[] = new java.lang.String[sourceFilters.size()];
      Enumeration filterKeys = sourceFilters.keys();
      int i = 0;
      while (filterKeys.hasMoreElements()) {
        unsortedFilterKeys[i] = ((String)filterKeys.nextElement());
        i++;
      }
      String[] sortedFilterKeys = StringUtil.sortStrings(unsortedFilterKeys);
      for (String sortedFilterKey : sortedFilterKeys) {
        addFilterEntry(filtersReadable, useInternalName, (FilterEntry)sourceFilters
          .get(sortedFilterKey));
      }
    } else {
      Enumeration filterKeys = sourceFilters.keys();
      while (filterKeys.hasMoreElements()) {
        addFilterEntry(filtersReadable, useInternalName, 
          (FilterEntry)sourceFilters.get((String)filterKeys.nextElement()));
      }
    }
    String filterString = ProviderUtil.buildFilterString(
      filtersReadable, pathTemplates, useInternalName, includeName);
    // Appending arguments empties the readable list, so a removeUnusedFilters pass after it finds
    // no references and removes every key from sourceFilters.
    if (appendArguments) {
      filterString = filterString + ProviderUtil.buildArgumentString(filtersReadable, true);
      filtersReadable = new ArrayList();
    }
    if (removeUnusedFilters) {
      // drop every source filter that no readable filter term refers to
      ArrayList filtersUnsupported = new ArrayList();
      String checkFilter = null;
      Enumeration filterKeys = sourceFilters.keys();
      boolean unreferenced;
      while (filterKeys.hasMoreElements()) {
        checkFilter = (String)filterKeys.nextElement();
        unreferenced = true;
        // A key counts as used when it matches a term's property name or term name, ignoring case.
        for (FilterTerm term : (ArrayList<FilterTerm>)filtersReadable) {
          if ((StringUtil.equalsIgnoreCase(checkFilter, term.propertyName)) || 
            (StringUtil.equalsIgnoreCase(checkFilter, term.name))) {
            unreferenced = false;
            break;
          }
        }

        if (unreferenced) {
          filtersUnsupported.add(checkFilter);
        }
      }
      // Keys are removed only after the enumeration ends, so the Hashtable is not changed while
      // being enumerated.
      for (String unsupportedFilter : (ArrayList<String>)filtersUnsupported) {
        sourceFilters.remove(unsupportedFilter);
      }
    }

    return filterString;
  }

  /**
   * The useInternalName flag selects the other:internalname attribute as the term name when it is not
   * empty. Entries without a property use their own name for both name and property name.
   */
  protected static void addFilterEntry(ArrayList<FilterTerm> filter, boolean useInternalName, FilterEntry hashEntry) {
    java.lang.String name;
    if (hashEntry.getProperty() == null) {
      filter.add(new FilterTerm(
        hashEntry.getName(), hashEntry.getValue(), hashEntry
        .getName(), ""));
    } else {
      name = hashEntry.getName();
      if (useInternalName) {
        java.lang.String internalName = hashEntry.getProperty().getProperty("other:internalname");

        if (!StringUtil.isEmpty(internalName))
          name = internalName;
      }
      filter.add(new FilterTerm(
        name, hashEntry.getValue(), hashEntry
        .getProperty().getName(), ""));
    }
  }
}
