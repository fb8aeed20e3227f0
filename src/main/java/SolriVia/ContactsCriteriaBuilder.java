/*
 * Turns query criteria on contact resources into request parameters. tryAddFilter accepts only
 * comparisons on columns marked filterable that allow the operator, and stores each one as an
 * equality entry in supportedFilters, expanding IN into numbered entries. afterBuild then uses the
 * operation and resource type to pick one of the ';'-separated parameter sets and record
 * resultLimit. It also adds fixed criteria such as the field mask, and finally builds filterString
 * from all entries.
 */
package SolriVia;

import java.util.ArrayList;

public class ContactsCriteriaBuilder extends FilterBuilder {
    private boolean requiresFilter;
    private String resourceType;
    private boolean skipPersonFields = false;
	private int resultLimit=0;

    public ContactsCriteriaBuilder(QueryStatement statement, TableSchema schema) {
        super(statement, schema);
        setIncludeNulls(true);
    }

    @Override
    protected void afterBuild() throws SchemaException {
        // The parameter sets come from a property keyed by the lower-cased operator name of
        // sortOrder, for example other:select. The branches below take index 1 or 2, so the list
        // needs at least three sets when they run.
        String parameterSets = properties.getProperty("other" + ':' + OperatorUtils.toOperatorName(this.sortOrder).toLowerCase());
        String[] queryParameterNames = StringUtil.split(parameterSets, ';');
        this.resourceType = this.properties.getResourceType();
        if (this.sortOrder == OperationType.SELECT) {
            if (StringUtil.equalsIgnoreCase(this.resourceType, "ContactGroups")) {
                // MaxMembers is accepted only together with a resourceName filter, which is the Id
                // column.
                if (this.supportedFilters.containsKey("maxMembers") && !this.supportedFilters.containsKey("resourceName")) {
                    throw ErrorFactory.createError(393220, "{0} Criteria can be used only With Column: {1}.", "MaxMembers", "Id");
                } else if (this.supportedFilters.containsKey("resourceNames_0")) {
                    // "In" filter on resourceNames uses its own parameter set
					queryParameterNames = new String[]{queryParameterNames[2]};
					resultLimit = 1;
                } 
            } else if (StringUtil.equalsIgnoreCase(this.resourceType, "OtherContacts")) {
				if (this.supportedFilters.containsKey("query")) {
					// Search query uses its own parameter set
					queryParameterNames = new String[]{queryParameterNames[1]};
					resultLimit = 1;
				}
			} else if(StringUtil.equalsIgnoreCase(StringUtil.defaultIfNull(properties.getProperty("other:entity"),null),"Contacts")){
				if (this.supportedFilters.containsKey("query")) {
					// Search query uses its own parameter set
					queryParameterNames = new String[]{queryParameterNames[2]};
					resultLimit = 1;
				} else if (this.supportedFilters.containsKey("resourceNames_0")) {
					// "In" filter on resourceNames uses batchGet, whose persons are read from the third path
					queryParameterNames = new String[]{queryParameterNames[1]};
					resultLimit = 2;
				}
            } else if (StringUtil.equalsIgnoreCase(this.resourceType, "GroupMembers")) {
                if (!this.supportedFilters.containsKey("resourceName")) {
                    throw ErrorFactory.createError(393220, "Column {0} is required", "Id");
                }

                // Group members are always requested with a fixed maxMembers criterion of 25000.
                this.putCriteria("maxMembers", "25000", ComparisonOperator.EQUAL);
            }

            // This runs after resourceType and the filters are known, because readMaskField
            // depends on both.
            this.addSelectFields();
        } else if (this.sortOrder == OperationType.UPDATE && !this.skipPersonFields && !StringUtil.equalsIgnoreCase(this.resourceType, "ContactGroups")) {
            // Updates carry the list of fields being written, except on ContactGroups or after
            // setSkipPersonFields(true).
            this.putCriteria("updatePersonFields", ContactRequests.buildFieldList(this.mapper, this.criteria.getColumns()), ComparisonOperator.EQUAL);
        }

        this.filterString = this.buildFilterExpression(this.supportedFilters, queryParameterNames, true, true, true, false, false);
    }

    /**
     * Returns false and stores nothing when the column is not filterable or does not allow the
     * operator. Every stored entry uses EQUAL whatever the incoming operator, and negated is never
     * read. requiresFilter becomes true once any handled column is marked required.
     */
    @Override
    public boolean tryAddFilter(ComparisonOperator operator, OperandInfo fieldTerm, OperandInfo valueTerm, boolean negated) throws SchemaException {
        boolean handled = true;
        if (StringUtil.toBoolean(fieldTerm.property.getProperty("other" + ':' + "filterable"), false) && ProviderUtil.supportsOperator(fieldTerm.property.getProperty("other" + ':' + "supportedoperators"), operator)) {
            if (!this.requiresFilter && fieldTerm.property.isRequired()) {
                this.requiresFilter = true;
            }

            ColumnInfo field = fieldTerm.property;
            String value = valueTerm.value;
            // filtername takes precedence over internalname. A ';'-separated list names one field
            // per operator set and is resolved by findFieldForOperator.
            String fieldName = StringUtil.isEmpty(field.getProperty("other" + ':' + "filtername")) ? field.getProperty("other" + ':' + "internalname") : field.getProperty("other" + ':' + "filtername");
            String[] fieldNames = StringUtil.split(fieldName, ";");
            if (fieldNames.length > 1) {
                fieldName = this.findFieldForOperator(operator, fieldNames);
            }

            if (operator == ComparisonOperator.IN) {
                int i = 0;

                // Example: IN ('c1', 'people/c2') on resourceNames yields resourceNames_0 =
                // people/c1 and resourceNames_1 = people/c2. On the ContactGroups resource each
                // value gets a contactGroups/ prefix instead, without checking for an existing
                // prefix.
                for (String fValue : valueTerm.values) {
                    if (StringUtil.equalsIgnoreCase(field.getResourceName(), "ContactGroups") && StringUtil.equalsIgnoreCase(fieldName, "resourceNames")) {
                        this.supportedFilters.put(fieldName + '_' + i, new FilterEntry(fieldName, "contactGroups/" + fValue, ComparisonOperator.EQUAL, null));
                    } else if (StringUtil.equalsIgnoreCase(fieldName, "resourceNames")) {
                        String name = StringUtil.startsWith(fValue, "people/", false) ? fValue : "people/" + fValue;
                        this.supportedFilters.put(fieldName + '_' + i, new FilterEntry(fieldName, name, ComparisonOperator.EQUAL, null));
                    } else {
                        this.supportedFilters.put(fieldName + '_' + i, new FilterEntry(fieldName, fValue, ComparisonOperator.EQUAL, null));
                    }

                    ++i;
                }
            } else {
                this.supportedFilters.put(fieldName, new FilterEntry(fieldName, value, ComparisonOperator.EQUAL, null));
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Unlike entries from tryAddFilter, these keep the given operator and carry a column named
     * after the entry.
     */
    public void putCriteria(String name, String value, ComparisonOperator operator) {
        this.supportedFilters.put(name, new FilterEntry(name, value, operator, new ColumnInfo(name, name)));
    }

    public boolean getRequiresFilter() {
        return this.requiresFilter;
    }

    /**
     * Each candidate has the form name:op1,op2. Returns the name of the first candidate that lists
     * the operator, or an empty string if none does. For example, for "a:x;b:y,z" and the operator
     * parsed from z, it returns b.
     */
    private String findFieldForOperator(ComparisonOperator operator, String[] fieldNames) {
        int candidateCount = fieldNames.length;

        for (int index = 0; index < candidateCount; ++index) {
            String fieldName = fieldNames[index];
            String[] parts = StringUtil.split(fieldName, ":");
            String[] operators = StringUtil.split(parts[1], ",");
            int operatorCount = operators.length;

            for (int operatorIndex = 0; operatorIndex < operatorCount; ++operatorIndex) {
                String op = operators[operatorIndex];
                if (OperatorUtils.parseOperator(op) == operator) {
                    return parts[0];
                }
            }
        }

        return "";
    }
    
     /**
      * Collects the selectName, or else the internalname, of each column whose supportsSelect is
      * true. Names are comma-joined in column order with duplicates dropped, so names,
      * emailAddresses, names gives names,emailAddresses. The result, possibly empty, is stored
      * under the field name from readMaskField.
      */
     public void addSelectFields() throws SchemaException {
        StringBuilder readMaskValue = new StringBuilder();
        ArrayList addedNames = new ArrayList();
        ColumnInfo[] descriptors = this.mapper.getColumns();
        int descriptorCount = descriptors.length;

        for (int index = 0; index < descriptorCount; ++index) {
            ColumnInfo field = descriptors[index];
            String selectName = StringUtil.isEmpty(field.getProperty("other" + ':' + "selectName")) ? field.getProperty("other" + ':' + "internalname") : field.getProperty("other" + ':' + "selectName");
            if (StringUtil.toBoolean(field.getProperty("other" + ':' + "supportsSelect"), false) && !addedNames.contains(selectName)) {
                if (readMaskValue.length() > 0) {
                    readMaskValue.append(",");
                }

                readMaskValue.append(selectName);
                addedNames.add(selectName);
            }
        }
   		putCriteria(readMaskField(), readMaskValue.toString(), ComparisonOperator.EQUAL);
    }

    public void setSkipPersonFields(boolean skipPersonFields) {
        this.skipPersonFields = skipPersonFields;
    }
    /**
     * OtherContacts uses readMask and the group resources use groupFields. Other resources use
     * readMask only when a query filter exists, and personFields otherwise.
     */
    private String readMaskField(){
		if( StringUtil.equalsIgnoreCase(resourceType, "OtherContacts")){
			return "readMask";
		}else if (StringUtil.equalsIgnoreCase(this.resourceType, "ContactGroups") || StringUtil.equalsIgnoreCase(this.resourceType, "GroupMembers")) {
			return "groupFields";
		}else if(supportedFilters.containsKey("query")){
				return "readMask";
		}else{
			return "personFields";
		}
	}
	/**
	 * Stays 0 unless afterBuild chose a special parameter set. It is then 1, or 2 for the
	 * resourceNames batch read on Contacts.
	 */
	public int getResultLimit() {
    		return resultLimit;
    	} 
}
