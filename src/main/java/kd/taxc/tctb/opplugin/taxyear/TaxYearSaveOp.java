/*
 * Checks a tax year record before it is saved, so that two enabled records in the same taxation
 * system cannot both claim the same organisations. A validator is added that reads each record's
 * taxation system, scope and id, then queries the enabled records stored for that system. Scope
 * "1" (global) allows only one enabled global record per system. Scope "2" (partial) needs at
 * least one organisation row, and none of those organisations may belong to another enabled
 * partial record. Each conflict adds a fatal error to the record being saved.
 */
package kd.taxc.tctb.opplugin.taxyear;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 关联年度数据启用状态校验
 */
public class TaxYearSaveOp extends AbstractOperationServicePlugIn {

    private static final String TCTB_TAXYEAR = "tctb_taxyear";
    /**
     * The taxation system is stored in the field named "group", so this key is used both for
     * reading the record and for the query filters.
     */
    private static final String TAXATIONSYS = "group";
    private static final String APPLICATIONSCOPE = "applicationscope";
    private static final String ENABLE = "enable";
    private static final String ORGENTRYENTITY = "orgentryentity";
    private static final String ORG = "org";
    private static final String ORGNAME = "orgname";
    private static final String NUMBER = "number";


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        // Fatal errors added by this validator are attached to the single record that caused them.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {

                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    // The taxation system is read through its id so that it can be compared
                    // directly in the query filters.
                    long taxationsysId = dataEntity.getDataEntity().getLong(TAXATIONSYS + ".id");
                    String applicationscope = dataEntity.getDataEntity().getString(APPLICATIONSCOPE);
                    long taxYearId = dataEntity.getDataEntity().getLong("id");
                    // Both maps are keyed by organisation id and rebuilt for each record, so
                    // results from one record never leak into the next.
                    Map<Long, String> numberAndOrgMap = new HashMap<>();
                    Map<Long, Long> orgAndIdMap = new HashMap<>();
                    //部分组织
                    if ("2".equalsIgnoreCase(applicationscope)) {
                        DynamicObjectCollection orgCollection = (DynamicObjectCollection) dataEntity.getDataEntity().get(ORGENTRYENTITY);
                        DynamicObjectCollection idAndOrgCollection = queryEnableAndPartSharingOrg(taxationsysId);
                        // A partial-scope record with no organisation rows is rejected outright,
                        // and no overlap check is done for it.
                        if (ObjectUtils.isEmpty(orgCollection)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("适用组织至少录入一行数据，请补充。", "TaxYearSaveOp_0", "taxc-tctb-opplugin", new Object[0]));
                        } else {
                            if (!ObjectUtils.isEmpty(idAndOrgCollection)) {
                                for (DynamicObject dynamicObject : idAndOrgCollection) {
                                    numberAndOrgMap.put(dynamicObject.getLong(ORG), dynamicObject.getString(NUMBER));
                                    orgAndIdMap.put(dynamicObject.getLong(ORG), dynamicObject.getLong("id"));
                                }
                            } else {
                                // When no enabled partial record exists in this taxation system,
                                // nothing can overlap, so checking moves on to the next record.
                                continue;
                            }
                            //遍历前端数据
                            for (DynamicObject dynamicObject : orgCollection) {
                                Long orgId = dynamicObject.getLong(ORG + ".id");
                                // The id comparison skips rows that belong to the record being
                                // saved. For example, if record 100 is saved with org 7, and the
                                // stored data shows org 7 under record 100, there is no error. If
                                // org 7 is stored under record 200, the error names record 200.
                                if (orgAndIdMap.get(orgId) != null && !orgAndIdMap.get(orgId).equals(taxYearId)) {
                                    String taxYearNumber = numberAndOrgMap.get(orgId);
                                    String orgNumber = dynamicObject.getString(ORG + "." + NUMBER);
                                    String orgName = dynamicObject.getString(ORG + ".name");
                                    this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("与同一税制下另一已启用的局部适用数据：%1$s的适用组织范围存在交集：%2$s：%3$s。", "TaxYearSaveOp_1", "taxc-tctb-opplugin", new Object[0]),
                                            taxYearNumber, orgNumber, orgName));
                                }
                            }
                        }
                    }
                    if ("1".equalsIgnoreCase(applicationscope)) {
                        // This looks for an already enabled global record in the same taxation
                        // system.
                        DynamicObject taxYear = queryEnableAndGlobalSharingTaxYear(taxationsysId);
                        if (!ObjectUtils.isEmpty(taxYear)) {
                            // Re-saving the global record itself returns its own id, so only a
                            // different enabled global record causes the error.
                            if (taxYearId != taxYear.getLong("id")) {
                                this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("同一税制下已启用全局适用共享的数据：%1$s。", "TaxYearSaveOp_2", "taxc-tctb-opplugin", new Object[0]),
                                        taxYear.getString(NUMBER)));
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 适用共享范围为“1-全局适用”
     */
    private DynamicObject queryEnableAndGlobalSharingTaxYear(Long taxationsysId) {
        QFilter taxationsysFilter = new QFilter(TAXATIONSYS, QCP.equals, taxationsysId);
        QFilter enableFilter = new QFilter(ENABLE, QCP.equals, "1");
        QFilter applicationscope = new QFilter(APPLICATIONSCOPE, QCP.equals, "1");
        // All three filters must match: same taxation system, enabled equal to "1", and global
        // scope.
        return QueryServiceHelper.queryOne(TCTB_TAXYEAR, "id,number", new QFilter[]{taxationsysFilter,
                enableFilter, applicationscope});
    }

    /**
     * 适用共享范围为“2-部分使用”
     */
    private DynamicObjectCollection queryEnableAndPartSharingOrg(Long taxationsysId) {
        QFilter taxationsysFilter = new QFilter(TAXATIONSYS, QCP.equals, taxationsysId);
        QFilter enableFilter = new QFilter(ENABLE, QCP.equals, "1");
        QFilter applicationscope = new QFilter(APPLICATIONSCOPE, QCP.equals, "2");
        // The organisation entry is aliased as "org", so each organisation row comes back as its
        // own result row. A record with three organisations gives three rows that share the same
        // id and number.
        return QueryServiceHelper.query(TCTB_TAXYEAR, "id,number,orgentryentity.org as org", new QFilter[]{taxationsysFilter,
                enableFilter, applicationscope});
    }

}
