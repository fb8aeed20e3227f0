/*
 * Returns the first operator in the configured custom compare list that the compare target
 * supports, or null when the list is absent or no entry matches.
 */
package SolriVia;

public class CustomCompareOperatorFinder extends SqlDialectBase{
	@Override
	public String findCustomCompareOp(CompareContext compareContext) throws Exception {
		String[] customList = SqlSettings.instance.getStringArray(DialectKeys.SQLDialectCustomCompareOp);
		String customOperator;
		if (customList != null) {
			CompareTarget compareTarget = compareContext.getTarget();
			for (int index = 0; index < customList.length; ++index) {
				customOperator = customList[index];
				if (compareTarget.supportsOp(customOperator)) {
					return customOperator;
				}
			}
		}

		return null;
	}
}
