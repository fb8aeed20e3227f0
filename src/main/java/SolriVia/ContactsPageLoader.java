package SolriVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ContactsPageLoader implements gif, kbf {

	private int pageSize;
	private int pageCount = 0;
	private hgc pageProvider;
	private HashMap extraData = null;
	private String groupId;
	private boolean filterByGroup;
	private boolean groupMembersMode;
	private boolean contactGroupsMode;
	private boolean contactsMode = false;
	private ofd repository;
	private List<FieldMapping> fieldMappings = new ArrayList<FieldMapping>();
	private boolean hasQuery = false;

	@Override
	public void a(kwb params, gtb pageLoader, obf dataExchange) throws wpe {
		vpe doc = dataExchange.a();
		int payloadStyle = oif.b;
		// Defaults to 1000 records per page.
		pageSize = mff.a(params.a("PageSize"), 1000);
		pageProvider = (hgc) doc.f("PageProvider");
		String entity = pageLoader.b().G();
		pub filterSpec = hvb.a(params, entity, true);
		repository = hvb.a(doc, entity);
		groupId = filterSpec.a("groupId");
		// Group filtering is off for the group "all" and for organizations.
		filterByGroup = (!mff.I(pageLoader.c()) && !mff.m(groupId, "all") && !mff.m(entity, "ContactOrganizations"));
		
		ContactsCriteriaBuilder builder = new ContactsCriteriaBuilder(pageLoader.b(), repository);
		builder.setProperties(filterSpec);
		builder.setSortOrder(pageLoader.d());
		builder.a();
		
		initFieldMappings();
		
		if(mff.m(entity, "ContactGroups")) {
			contactGroupsMode = true;
		} else if(mff.m(entity, "GroupMembers")) {
			groupMembersMode = true;
			payloadStyle = oif.a; 
		} else {
			contactsMode = mff.m(mff.i(filterSpec.a("other:entity"), null), "Contacts");
		}
		
		// Paging parameters are only added for plain list requests; filtered, query and member
		// requests are left unpaged.
		if(!builder.getRequiresFilter() && !contactsMode && !groupMembersMode && !builder.getSupportedFilters().containsKey("query")) {
			String nextToken = doc.c("rows@next");
			builder.putCriteria("pageSize", mff.b(pageSize), xmb.EQUAL);
			if(!mff.I(nextToken)) {
				builder.putCriteria("pageToken", nextToken, xmb.EQUAL);
			}
			builder.b();
		}
		
		String xpath;
		
		// With a resourceName filter the single-element path is used.
		if(builder.getSupportedFilters().containsKey("resourceName")) {
			xpath = filterSpec.a("other:singlerelativexPath");
		} else {
			xpath = filterSpec.a("other:relativexPath");
		}
		
		// Ohne Sub-Repeat-Elemente wird die Liste der Pfade am Trennzeichen
		// aufgeteilt und der passende Pfad daraus gewählt.
		if(!mff.c(filterSpec.a("other:hasSubRepeatElements"), false) && mff.g(xpath, ";", false)) {
			String[] xPaths = mff.q(xpath, ";");
			int qMarks = builder.getResultLimit();
			if(xPaths.length > qMarks) {
				xpath = xPaths[qMarks];
			}
		}
		
		String filter = builder.getFilterString();
		if(builder.getSupportedFilters().containsKey("query")) {
			hasQuery = true;
		}
		
		kgf pplReq = hcf.newPeopleRequest(params, filter);
		gbf gWrap = new gbf(pplReq, hcf.createPayload(doc,
			this, xpath, this.buildAggregateMap(xpath), payloadStyle));
		
		zbf errorIgn = new zbf();
		gWrap.a(errorIgn);
		
		gWrap.a();
		
		// With a query the first pass skips its records, so only this second request delivers
		// them.
		if(hasQuery) {
			// Beim ersten Durchlauf werden die Datensätze übersprungen,
			// erst dieser zweite Request liefert sie.
			this.hasQuery = false;
			gbf gWrap2 = new gbf(pplReq, hcf.createPayload(doc, 
				this, xpath, this.buildAggregateMap(xpath), payloadStyle));
			gWrap2.a(new zbf());
			gWrap2.a();
		}
		
		if(extraData != null) {
			hvb.a(extraData, repository, "other:internalname");
		}
	}
	
	public Hashtable buildAggregateMap(String xPath) throws wpe {
		Hashtable aggregates = new Hashtable();
		// The next page token is always collected so paging can continue.
		aggregates.put("json/nextPageToken", "nextpagetoken");
		for(int i = 0; i < repository.a().length; i++) {
			wmb field = repository.a(i);
			String name = field.a("other:aggregate");
			if(mff.I(field.a("other:aggregate"))) {
				continue;
			} else {
				aggregates.put(xPath + name, field.g());
			}
		}
		return aggregates;
	}
	
	@Override
	public void a(vpe doc) throws wpe {
		if(hasQuery) {
			return;
		}
		pageCount++;
		aqe rec = doc.e();
		// When the page is full, its token is handed to the provider for the next page.
		if(pageCount == pageSize) {
			pageProvider.a(rec.a("nextPageToken"));
		}
		
		// Only the first record's extra data is kept.
		if(extraData == null) {
			extraData = rec.c();
		}
		
		// Die ID ist der Teil des Ressourcennamens nach dem '/'.
		rec.a("id", mff.q(rec.a("resourcename"), "/")[1]);
		
		if(contactsMode && filterByGroup) {
			// Es werden alle Kontakte geladen. Wenn wir auf eine Gruppe filtern wollen
			// müssen wir also eventuell Kontakte überspringen
			if(!isInGroup(rec)) {
				return;
			}
		}
		if(groupMembersMode && !mff.I(rec.a("memberresourcenames", 0))) {
			String memberCount = rec.a("memberCount");
			String groupId = rec.a("id");
			// Several members turn one group into one output row per member, each carrying the
			// group id and count.
			if(rec.d().get(rec.e("memberresourcenames")) instanceof Vector) {
				Vector memberNames = (Vector) rec.d().get(rec.e("memberresourcenames"));
				rec.d("*");
				for(Object memberName : memberNames) {
					rec.a("id", groupId);
					rec.a("memberCount", memberCount);
					rec.a("memberresourcenames", mff.q(memberName.toString(), "/")[1]);
					doc.f();
				}
			} else {
				if(!mff.I(groupId)) {
					rec.a("id", groupId);
					rec.a("memberCount", memberCount);
					rec.a("memberresourcenames", mff.q(rec.a("memberresourcenames"), "/")[1]);
					doc.f();
				}
			}
		} else {
			if(!contactGroupsMode) {
				// Nur bei Kontakten werden die Felder nachgemappt.
				this.mapFields(rec);
			} else {
				// For contact groups only the date format is changed.
				if(!mff.I(rec.a("metadata.updatetime"))) {
					// Bei den Kontaktgruppen muss nur das Datumsformat angepasst werden
					hef dt = hef.a(rec.a("metadata.updatetime"));
					rec.a("metadata.updatetime", dt.d().b("yyyy-MM-dd HH:mm:ss"));
				}
			}
			doc.f();
		}
	}
	
	/**
	 * Rewrites each mapped field of a contact according to the kind chosen in initFieldMappings;
	 * kind -1 is left unchanged.
	 */
	private void mapFields(aqe rec) throws wpe {
		for(FieldMapping field : this.fieldMappings) {
			switch(field.getKind()) {
			case 1:
				// Es handelt sich um ein Custom-Feld (Benutzerdefiniert)
				rec.a(field.getFieldName(), this.joinFilteredValues(rec, field.getInternalName(), field.getRelType(), field.getValueType()));
				break;
			case 2:
				// Es handelt sich um ein Geburtstagsfeld
				if(!mff.I(rec.a(field.getInternalName()))) {
					rec.a(field.getInternalName(), this.formatDate(rec, "birthdays", 0));
				}
				break;
			case 3:
				// Es sind Ereignisse
				rec.a(field.getFieldName(), this.joinFieldValues(rec, field.getInternalName(), field.getRelType(), field.getValueType(), true));
				break;
			case 4:
				rec.a(field.getFieldName(), this.joinValues(rec, field.getInternalName(), field.getRelType()));
				break;
			case 5:
				rec.a(field.getFieldName(), this.joinFieldValues(rec, field.getInternalName(), field.getRelType(), field.getValueType(), false));
				break;
			case 6:
				this.collectUserDefined(rec, field.getFieldName(), field.getRelType(), field.getValueType());
				break;
			case 7: 
				// Datum, das aus den Einzelfeldern zusammengesetzt werden muss.
				if(!mff.I(rec.a(field.getFieldName() + ".day"))) {
					rec.a(field.getFieldName(), rec.a(field.getFieldName() + ".year") + "-" + rec.a(field.getFieldName() + ".month") + "-" + rec.a(field.getFieldName() + ".day"));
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
	 * @param relTypeFilter Das Unterelement, dessen Wert übernommen wird
	 * @param withType Wenn gesetzt, wird das Datum übernommen
	 * @throws wpe 
	 */
	private String joinFieldValues(aqe rec, String name, String relType, String relTypeFilter, boolean withType) throws wpe {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		// Array entries are walked until one lacks metadata.source.id, so a gap ends the list.
		while(!mff.I(rec.a(name + "." + idx + ".metadata.source.id"))) {
			if(!mff.m(rec.a(name + "." + idx + ".type"), relType)) {
				idx++;
				continue;
			}
			// Mit withType wird das Datum eingetragen, sonst das Unterelement.
			if(withType) {
				sb.append(this.formatDate(rec, name, idx)).append(";");
			} else {
				sb.append(rec.a(name + "." + idx + "." + relTypeFilter)).append(";");
			}
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	private String joinValues(aqe rec, String name, String relType) throws wpe {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		// Stops at the first entry missing the value.
		while(!mff.I(rec.a(name + "." + idx + "." + relType))) {
			sb.append(rec.a(name + "." + idx + "." + relType)).append(";");
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	private String joinFilteredValues(aqe rec, String name, String relType, String subName) throws wpe {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		while(!mff.I(rec.a(name + "." + idx + ".metadata.source.id"))) {
			String val = rec.a(name + "." + idx + "." + relType);
			// Werte aus der Ausschlussliste des jeweiligen Arrays werden übersprungen.
			if(!mff.I(val) 
				&& (mff.m(name, "addresses") && !mff.a(hcf.a, val)
					|| mff.m(name, "calendarurl") && !mff.a(hcf.b, val)
					|| mff.m(name, "emailaddresses") && !mff.a(hcf.a, val)
					|| mff.m(name, "phonenumbers") && !mff.a(hcf.c, val)
					|| mff.m(name, "sipaddresses") && !mff.a(hcf.d, val)
					|| mff.m(name, "events") && !mff.a(hcf.e, val)
					|| mff.m(name, "urls") && !mff.a(hcf.f, val)
					|| mff.m(name, "userDefined"))) {
				// Der SubName ist leer, wenn das Ergebnis direkt und nicht als eigenes Feld landet.
				if(mff.I(subName)) {
					sb.append(val).append(";");
				} else if(mff.m(subName, "date")) {
					// Relevant fuer z.B. Event-Wert
					sb.append(this.formatDate(rec, name, idx)).append(";");
				} else {
					sb.append(rec.a(name + "." + idx + "." + subName)).append(";");
				}
			}
			idx++;
		}
		return this.trimTrailingSeparator(sb);
	}
	
	private String trimTrailingSeparator(StringBuilder sb) {
		// Cuts only one trailing ';'; empty input yields an empty string.
		if(sb.length() != 0 && sb.lastIndexOf(";") == sb.length() - 1) {
			// es gibt ein ; und schneiden es ab
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	private boolean isInGroup(aqe rec) throws wpe {
		int groupIdx = 0;
		while(!mff.I(rec.a("memberships." + groupIdx + ".contactGroupMembership.contactGroupId"))) {
			if(mff.m(groupId, rec.a("memberships." + groupIdx + ".contactGroupMembership.contactGroupId"))) {
				return true;
			}
			groupIdx++;
		}
		return false;
	}
	
	/**
	 * Joins the values of user-defined entries whose key equals type and stores them under type.
	 */
	private void collectUserDefined(aqe rec, String type, String key, String value) throws wpe {
		StringBuilder val = new StringBuilder();
		int i = 0;
		while(!mff.I(rec.a("userdefined." + i + "." + key))) {
			if(mff.m(type, rec.a("userdefined." + i + "." + key))) {
				val.append(rec.a("userdefined." + i + "." + value)).append(";");
			}
			i++;
		}
		if(val.length() > 0) {
			val.setLength(val.length() - 1);
		}
		rec.a(type, val.toString());
	}

	private String formatDate(aqe rec, String name, int idx) throws wpe {
		String dateRet = rec.a(name + "." + idx + ".date.year") + "-";
		dateRet += rec.a(name + "." + idx + ".date.month") + "-";
		dateRet += rec.a(name + "." + idx + ".date.day");
		return dateRet;
	}
	
	private void initFieldMappings() throws wpe {
		String internalName;
		String fieldName;
		String relType;
		String valueType;
		for(wmb field : repository.a()) {
			fieldName = field.g();
			internalName = field.a("other:internalname");
			relType = field.a("other:rel_type");
			valueType = field.a("other:valueType");
			// The first matching test wins, so custom fields take precedence over every named
			// kind.
			int kind = -1;
			if(mff.c(field.a("other:iscustom"), false)) {
				kind = 1;
			} else if(mff.m(fieldName, "birthday")) {
				kind = 2;
			} else if(mff.m(internalName, "events")) {
				kind = 3;
			} else if(mff.m(internalName, "relations") 
				|| mff.m(internalName, "locales") 
				|| mff.m(internalName, "imclients")
				|| mff.m(internalName, "interests")
				|| mff.m(internalName, "occupations")) {
				kind = 4;
			} else if(mff.c(field.a("other:isArray"), false)) {
				kind = 5;
			} else if(mff.m(internalName, "userdefined")) {
				kind = 6;
			} else if(mff.m(fieldName, "startdate") || mff.m(fieldName, "enddate")) {
				kind = 7;
			}
			fieldMappings.add(
				new FieldMapping(fieldName, internalName, relType, valueType, kind)
			);
		}
	}
	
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
