/*
 * Loads contacts, contact groups and group members by sending an HTTP GET built from the query's
 * filters and the table's properties, then shapes each record into output rows. execute sets the
 * mode flags, page size, schema and field mappings that onResponse and the field helpers read
 * later, so execute must run first. onResponse works on the writer's current record. It derives
 * the id, drops contacts outside the requested group, splits group members into one row per
 * member, and flattens array fields into semicolon-joined strings before flushing the row.
 */
package SolriVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ContactsPageLoader implements OperationHandler, TableAlias {

	private int pageSize;
	/**
	 * Counts onResponse calls that get past the hasQuery check. The next page token is read only
	 * on the call that makes this equal pageSize.
	 */
	private int recordCount = 0;
	private PageProvider pageProvider;
	/**
	 * Holds the map of the first record seen; execute passes it to ProviderUtil.toColumns after
	 * the requests finish.
	 */
	private HashMap extraData = null;
	private String groupId;
	/**
	 * Set in execute, but it only takes effect in contacts mode, where contacts not in groupId are
	 * dropped.
	 */
	private boolean filterByGroup;
	private boolean groupMembersMode;
	private boolean contactGroupsMode;
	private boolean contactsMode = false;
	private TableSchema schema;
	private List<FieldMapping> fieldMappings = new ArrayList<FieldMapping>();
	/**
	 * True while the first of the two requests made for a query filter runs; onResponse ignores
	 * every record during that time.
	 */
	private boolean hasQuery = false;

	@Override
	public void execute(ConnectionContext connection, ParsedStatement statement, ExecutionArgs args) throws SchemaException {
		ResultWriter writer = args.getContext();
		int payloadStyle = UriTransforms.DEFAULT;
		// 1000 is the default given to toInt. The value is also the count at which onResponse
		// stores the next page token.
		pageSize = StringUtil.toInt(connection.getProperty("PageSize"), 1000);
		pageProvider = (PageProvider) writer.getObject("PageProvider");
		String entity = statement.getQuery().getTableName();
		TableInfo tableInfo = ProviderUtil.getTableInfo(connection, entity, true);
		schema = ProviderUtil.getSchema(writer.getConnection(), entity);
		groupId = tableInfo.getProperty("groupId");
		// Group filtering needs non-empty statement text and a groupId other than "all", and it
		// never applies to ContactOrganizations.
		filterByGroup = (!StringUtil.isEmpty(statement.getText()) && !StringUtil.equalsIgnoreCase(groupId, "all") && !StringUtil.equalsIgnoreCase(entity, "ContactOrganizations"));
		
		ContactsCriteriaBuilder builder = new ContactsCriteriaBuilder(statement.getQuery(), schema);
		builder.setProperties(tableInfo);
		builder.setSortOrder(statement.getOperationType());
		builder.buildFilters();
		
		// Needs schema, which is set just above, since each schema column becomes one
		// FieldMapping.
		initFieldMappings();
		
		if(StringUtil.equalsIgnoreCase(entity, "ContactGroups")) {
			contactGroupsMode = true;
		} else if(StringUtil.equalsIgnoreCase(entity, "GroupMembers")) {
			groupMembersMode = true;
			payloadStyle = UriTransforms.VALUE_LIST; 
		} else {
			// Contacts mode comes from the table's other:entity property, not from the entity
			// name. On a fresh instance an entity matching neither name leaves all three modes
			// false, so onResponse takes its plain mapping path.
			contactsMode = StringUtil.equalsIgnoreCase(StringUtil.defaultIfNull(tableInfo.getProperty("other:entity"), null), "Contacts");
		}
		
		// Paging parameters are only added for plain list requests; filtered, query and member
		// requests, and contact requests by id, are left unpaged.
		boolean byId = builder.getSupportedFilters().containsKey("resourceName") || builder.getSupportedFilters().containsKey("resourceNames_0");
		if(!builder.getRequiresFilter() && !(contactsMode && byId) && !groupMembersMode && !builder.getSupportedFilters().containsKey("query")) {
			String nextToken = writer.getAttribute("rows@next");
			builder.putCriteria("pageSize", String.valueOf(pageSize), ComparisonOperator.EQUAL);
			// The first page is requested without a token; later pages pass the rows@next
			// attribute the writer holds.
			if(!StringUtil.isEmpty(nextToken)) {
				builder.putCriteria("pageToken", nextToken, ComparisonOperator.EQUAL);
			}
			builder.afterBuild();
		}
		
		String xpath;
		
		// With a resourceName filter the single-element path is used.
		if(builder.getSupportedFilters().containsKey("resourceName")) {
			xpath = tableInfo.getProperty("other:singlerelativexPath");
		} else {
			xpath = tableInfo.getProperty("other:relativexPath");
		}
		
		// Ohne Sub-Repeat-Elemente wird die Liste der Pfade am Trennzeichen
		// aufgeteilt und der passende Pfad daraus gewählt.
		if(!StringUtil.toBoolean(tableInfo.getProperty("other:hasSubRepeatElements"), false) && StringUtil.contains(xpath, ";", false)) {
			String[] xPaths = StringUtil.split(xpath, ";");
			// The result limit picks a path by index. With "a;b;c" and a limit of 1 the path
			// becomes "b"; a limit of 3 or more keeps the whole string.
			int pathIndex = builder.getResultLimit();
			if(xPaths.length > pathIndex) {
				xpath = xPaths[pathIndex];
			}
		}
		
		String filter = builder.getFilterString();
		if(builder.getSupportedFilters().containsKey("query")) {
			hasQuery = true;
		}
		
		// The same request settings serve both GET calls below.
		RequestSettings request = ContactRequests.newPeopleRequest(connection, filter);
		HttpConnection httpConnection = new HttpConnection(request, ContactRequests.createPayload(writer,
			this, xpath, this.buildAggregateMap(xpath), payloadStyle));
		
		httpConnection.setParser(new JsonResponseParser());
		
		httpConnection.execute("GET");
		
		// With a query filter the request is sent twice. The first pass runs with hasQuery true,
		// so onResponse drops every record; only the second pass, after the flag is cleared,
		// produces rows.
		if(hasQuery) {
			this.hasQuery = false;
			HttpConnection secondHttpConnection = new HttpConnection(request, ContactRequests.createPayload(writer, 
				this, xpath, this.buildAggregateMap(xpath), payloadStyle));
			secondHttpConnection.setParser(new JsonResponseParser());
			secondHttpConnection.execute("GET");
		}
		
		// extraData is set only once onResponse has accepted a record, so when there are no
		// records nothing is converted.
		if(extraData != null) {
			ProviderUtil.toColumns(extraData, schema, "other:internalname");
		}
	}
	
	/**
	 * Maps response paths to column names. json/nextPageToken always maps to nextpagetoken, and
	 * each column with an other:aggregate property adds xPath followed directly by that value:
	 * xPath "json/" with aggregate "total" gives the key "json/total". schema must already be set
	 * by execute.
	 */
	public Hashtable buildAggregateMap(String xPath) throws SchemaException {
		Hashtable aggregates = new Hashtable();
		aggregates.put("json/nextPageToken", "nextpagetoken");
		for(int i = 0; i < schema.getColumns().length; i++) {
			ColumnInfo field = schema.getColumn(i);
			String name = field.getProperty("other:aggregate");
			if(StringUtil.isEmpty(field.getProperty("other:aggregate"))) {
				continue;
			} else {
				aggregates.put(xPath + name, field.getName());
			}
		}
		return aggregates;
	}
	
	@Override
	public void onResponse(ResultWriter writer) throws SchemaException {
		if(hasQuery) {
			return;
		}
		// The count rises before the group filter, so skipped contacts still count toward
		// pageSize.
		recordCount++;
		DataRecord rec = writer.getRecord();
		// Only the record whose count equals pageSize passes its nextPageToken to the page
		// provider. With pageSize 1000, that is the 1000th record counted.
		if(recordCount == pageSize) {
			pageProvider.setNextPageToken(rec.get("nextPageToken"));
		}
		
		if(extraData == null) {
			extraData = rec.toMap();
		}
		
		// Die ID ist der Teil des Ressourcennamens nach dem '/'.
		rec.put("id", StringUtil.split(rec.get("resourcename"), "/")[1]);
		
		// Requires both contacts mode and filterByGroup; records of other entities are all kept.
		if(contactsMode && filterByGroup) {
			// Es werden alle Kontakte geladen. Wenn wir auf eine Gruppe filtern wollen
			// müssen wir also eventuell Kontakte überspringen
			if(!isInGroup(rec)) {
				return;
			}
		}
		// A group-members record with member names is split into rows. A record with no member
		// names falls to the else branch and is mapped and flushed like a contact.
		if(groupMembersMode && !StringUtil.isEmpty(rec.get("memberresourcenames", 0))) {
			// Count and id are read before rec.remove("*") changes the record. The local groupId
			// shadows the field of the same name.
			String memberCount = rec.get("memberCount");
			String groupId = rec.get("id");
			if(rec.values().get(rec.indexOf("memberresourcenames")) instanceof Vector) {
				Vector memberNames = (Vector) rec.values().get(rec.indexOf("memberresourcenames"));
				rec.remove("*");
				// Flushes one row per member, each keeping the group id and count plus the part of
				// the member name after '/'. For example, a Vector of three names flushes three
				// rows; each name must contain '/'.
				for(Object memberName : memberNames) {
					rec.put("id", groupId);
					rec.put("memberCount", memberCount);
					rec.put("memberresourcenames", StringUtil.split(memberName.toString(), "/")[1]);
					writer.flushRow();
				}
			} else {
				// A single member name yields one row, and only when the record has an id.
				if(!StringUtil.isEmpty(groupId)) {
					rec.put("id", groupId);
					rec.put("memberCount", memberCount);
					rec.put("memberresourcenames", StringUtil.split(rec.get("memberresourcenames"), "/")[1]);
					writer.flushRow();
				}
			}
		} else {
			if(!contactGroupsMode) {
				// Nur bei Kontakten werden die Felder nachgemappt.
				this.mapFields(rec);
			} else {
				// Only contact groups get their update time reformatted to UTC; an empty value is
				// left as it is.
				if(!StringUtil.isEmpty(rec.get("metadata.updatetime"))) {
					DateValue dt = DateValue.parse(rec.get("metadata.updatetime"));
					rec.put("metadata.updatetime", dt.toUtc().format("yyyy-MM-dd HH:mm:ss"));
				}
			}
			// Flushed once per record here, after field mapping or date formatting.
			writer.flushRow();
		}
	}
	
	/**
	 * Applies each column's mapping in schema order. Kind -1 matches no case and leaves the column
	 * untouched.
	 */
	private void mapFields(DataRecord rec) throws SchemaException {
		for(FieldMapping field : this.fieldMappings) {
			switch(field.getKind()) {
			case 1:
				// Es handelt sich um ein Custom-Feld (Benutzerdefiniert)
				rec.put(field.getFieldName(), this.joinFilteredValues(rec, field.getInternalName(), field.getRelType(), field.getValueType()));
				break;
			case 2:
				// Es handelt sich um ein Geburtstagsfeld
				if(!StringUtil.isEmpty(rec.get(field.getInternalName()))) {
					rec.put(field.getInternalName(), this.formatDate(rec, "birthdays", 0));
				}
				break;
			case 3:
				// Es sind Ereignisse
				rec.put(field.getFieldName(), this.joinFieldValues(rec, field.getInternalName(), field.getRelType(), field.getValueType(), true));
				break;
			case 4:
				rec.put(field.getFieldName(), this.joinValues(rec, field.getInternalName(), field.getRelType()));
				break;
			case 5:
				rec.put(field.getFieldName(), this.joinFieldValues(rec, field.getInternalName(), field.getRelType(), field.getValueType(), false));
				break;
			case 6:
				this.collectUserDefined(rec, field.getFieldName(), field.getRelType(), field.getValueType());
				break;
			case 7: 
				// Datum, das aus den Einzelfeldern zusammengesetzt werden muss.
				if(!StringUtil.isEmpty(rec.get(field.getFieldName() + ".day"))) {
					rec.put(field.getFieldName(), rec.get(field.getFieldName() + ".year") + "-" + rec.get(field.getFieldName() + ".month") + "-" + rec.get(field.getFieldName() + ".day"));
				}
				break;
			}
		}
	}
	
	/**
	 * Sammelt die Werte der Array-Elemente, deren Typ dem angegebenen entspricht.
	 * 
	 * @param rec Der Record
	 * @param name Der Name des Arrays
	 * @param relType Der gesuchte Typ
	 * @param subName Das Unterelement, dessen Wert übernommen wird
	 * @param asDate Wenn gesetzt, wird das Datum übernommen
	 * @throws SchemaException 
	 */
	private String joinFieldValues(DataRecord rec, String name, String relType, String subName, boolean asDate) throws SchemaException {
		// Walks indexes until one lacks metadata.source.id. Entries whose type differs from
		// relType are skipped without ending the loop; with types x, y, x and relType x, entries 0
		// and 2 are joined.
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		while(!StringUtil.isEmpty(rec.get(name + "." + idx + ".metadata.source.id"))) {
			if(!StringUtil.equalsIgnoreCase(rec.get(name + "." + idx + ".type"), relType)) {
				idx++;
				continue;
			}
			// Mit asDate wird das Datum eingetragen, sonst das Unterelement.
			if(asDate) {
				sb.append(this.formatDate(rec, name, idx)).append(";");
			} else {
				sb.append(rec.get(name + "." + idx + "." + subName)).append(";");
			}
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	/**
	 * Joins the relType sub-value of each entry and stops at the first index where it is empty, so
	 * a gap ends the list. Values at 0 and 1 with none at 2 give "v0;v1".
	 */
	private String joinValues(DataRecord rec, String name, String relType) throws SchemaException {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		while(!StringUtil.isEmpty(rec.get(name + "." + idx + "." + relType))) {
			sb.append(rec.get(name + "." + idx + "." + relType)).append(";");
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	/**
	 * The loop ends at the first entry without metadata.source.id. The kept value is the relType
	 * sub-element, filtered by the type list that belongs to the array name.
	 */
	private String joinFilteredValues(DataRecord rec, String name, String relType, String subName) throws SchemaException {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		while(!StringUtil.isEmpty(rec.get(name + "." + idx + ".metadata.source.id"))) {
			String val = rec.get(name + "." + idx + "." + relType);
			// Werte aus der Ausschlussliste des jeweiligen Arrays werden übersprungen.
			if(!StringUtil.isEmpty(val) 
				&& (StringUtil.equalsIgnoreCase(name, "addresses") && !StringUtil.contains(ContactRequests.defaultTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "calendarurls") && !StringUtil.contains(ContactRequests.calendarTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "emailaddresses") && !StringUtil.contains(ContactRequests.defaultTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "phonenumbers") && !StringUtil.contains(ContactRequests.phoneNumberTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "sipaddresses") && !StringUtil.contains(ContactRequests.phoneTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "events") && !StringUtil.contains(ContactRequests.eventTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "urls") && !StringUtil.contains(ContactRequests.urlTypes, val)
					|| StringUtil.equalsIgnoreCase(name, "userDefined"))) {
				// Der SubName ist leer, wenn das Ergebnis direkt und nicht als eigenes Feld landet.
				if(StringUtil.isEmpty(subName)) {
					sb.append(val).append(";");
				} else if(StringUtil.equalsIgnoreCase(subName, "date")) {
					// Relevant fuer z.B. Event-Wert
					sb.append(this.formatDate(rec, name, idx)).append(";");
				} else {
					sb.append(rec.get(name + "." + idx + "." + subName)).append(";");
				}
			}
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	/**
	 * Removes at most one final ';', so "a;b;" becomes "a;b". An empty builder returns an empty
	 * string.
	 */
	private String trimTrailingSeparator(StringBuilder sb) {
		if(sb.length() != 0 && sb.lastIndexOf(";") == sb.length() - 1) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * Scans memberships by index until a group id is empty, matching the field groupId without
	 * regard to case. A contact with no memberships is never in the group.
	 */
	private boolean isInGroup(DataRecord rec) throws SchemaException {
		int groupIdx = 0;
		while(!StringUtil.isEmpty(rec.get("memberships." + groupIdx + ".contactGroupMembership.contactGroupId"))) {
			if(StringUtil.equalsIgnoreCase(groupId, rec.get("memberships." + groupIdx + ".contactGroupMembership.contactGroupId"))) {
				return true;
			}
			groupIdx++;
		}
		return false;
	}
	
	/**
	 * mapFields passes the field name as type, relType as key and valueType as value. Entries
	 * whose key sub-value equals the field name contribute their value sub-value. The joined
	 * result, empty if nothing matches, is always written under the field name, and the scan stops
	 * at the first entry with an empty key.
	 */
	private void collectUserDefined(DataRecord rec, String type, String key, String value) throws SchemaException {
		StringBuilder val = new StringBuilder();
		int i = 0;
		while(!StringUtil.isEmpty(rec.get("userdefined." + i + "." + key))) {
			if(StringUtil.equalsIgnoreCase(type, rec.get("userdefined." + i + "." + key))) {
				val.append(rec.get("userdefined." + i + "." + value)).append(";");
			}
			i++;
		}
		if(val.length() > 0) {
			val.setLength(val.length() - 1);
		}
		rec.put(type, val.toString());
	}

	// yyyy-MM-dd, or MM-dd for a date without a year
	private String formatDate(DataRecord rec, String name, int idx) throws SchemaException {
		// A null year drops the year part: month 3 and day 7 give "3-7", and with year 2001 they
		// give "2001-3-7".
		String year = rec.get(name + "." + idx + ".date.year");
		String dateRet = year == null ? "" : year + "-";
		dateRet += rec.get(name + "." + idx + ".date.month") + "-";
		dateRet += rec.get(name + "." + idx + ".date.day");
		return dateRet;
	}
	
	/**
	 * Every schema column gets one mapping. The rules are tried in order and the first match wins,
	 * so a custom column named birthday is kind 1, and a column matching no rule is kind -1.
	 */
	private void initFieldMappings() throws SchemaException {
		String internalName;
		String fieldName;
		String relType;
		String valueType;
		for(ColumnInfo field : schema.getColumns()) {
			fieldName = field.getName();
			internalName = field.getProperty("other:internalname");
			relType = field.getProperty("other:rel_type");
			valueType = field.getProperty("other:valueType");
			int kind = -1;
			if(StringUtil.toBoolean(field.getProperty("other:iscustom"), false)) {
				kind = 1;
			} else if(StringUtil.equalsIgnoreCase(fieldName, "birthday")) {
				kind = 2;
			} else if(StringUtil.equalsIgnoreCase(internalName, "events")) {
				kind = 3;
			} else if(StringUtil.equalsIgnoreCase(internalName, "relations") 
				|| StringUtil.equalsIgnoreCase(internalName, "locales") 
				|| StringUtil.equalsIgnoreCase(internalName, "imclients")
				|| StringUtil.equalsIgnoreCase(internalName, "interests")
				|| StringUtil.equalsIgnoreCase(internalName, "occupations")) {
				kind = 4;
			} else if(StringUtil.toBoolean(field.getProperty("other:isArray"), false)) {
				kind = 5;
			} else if(StringUtil.equalsIgnoreCase(internalName, "userdefined")) {
				kind = 6;
			} else if(StringUtil.equalsIgnoreCase(fieldName, "startdate") || StringUtil.equalsIgnoreCase(fieldName, "enddate")) {
				kind = 7;
			}
			fieldMappings.add(
				new FieldMapping(fieldName, internalName, relType, valueType, kind)
			);
		}
	}
	
	/**
	 * Holds one column's names and mapping kind, which mapFields reads.
	 */
	class FieldMapping {
		private String fieldName;
		private String internalName;
		private String relType;
		private String valueType;
		private int kind;
		
		public FieldMapping(String fieldName, String internalName, String relType, String valueType, int kind) {
			this.fieldName = fieldName;
			this.internalName = internalName;
			this.relType = relType;
			this.valueType = valueType;
			this.kind = kind;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getInternalName() {
			return internalName;
		}

		public String getRelType() {
			return relType;
		}
		
		public String getValueType() {
			return valueType;
		}

		public int getKind() {
			return kind;
		}
	}
}
