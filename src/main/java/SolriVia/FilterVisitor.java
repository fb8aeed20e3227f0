package SolriVia;

import java.util.ArrayList;

/**
 * What the engine asks of a provider's filter builder about a statement.
 */
public interface FilterVisitor {
  boolean acceptOrderBy(OrderByTerm orderBy);

  boolean checkCriteria(QueryExpression expression);

  boolean isSupportedItem(ColumnItem item);

  ArrayList<UnsupportedTerm> getUnsupportedTerms();
}
