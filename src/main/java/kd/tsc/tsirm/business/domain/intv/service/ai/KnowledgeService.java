/*
 * AI knowledge of positions: one label row (tsirm_ailabel) per position, built from the position's
 * name, entry job and requirement.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * Keeps one AI label row per position, made through the shared instance.
 * positionNewOrUpdateAfterAuditPass loads the position, deletes its earlier rows through
 * deleteAiLabel, then saves a fresh row whose labels list holds the non-empty texts. deleteAiLabel
 * matches on both entity name and pk, so it can also clear rows for other entities.
 */
public class KnowledgeService {

    private static final KnowledgeService INSTANCE = new KnowledgeService();
    private final HRBaseServiceHelper aiLabelHelper = new HRBaseServiceHelper("tsirm_ailabel");

    public static KnowledgeService getInstance() {
        return INSTANCE;
    }

    /** Stores the position's label row, replacing an earlier one. */
    public void positionNewOrUpdateAfterAuditPass(Long positionId) {
        DynamicObject position = new HRBaseServiceHelper(PositionDataHelper.POSITION).loadSingle(positionId);
        // A position id that loads nothing returns at once, leaving any earlier label row in
        // place.
        if (position == null) {
            return;
        }
        // Deleting first keeps at most one row per position, since every save here follows this
        // delete.
        deleteAiLabel(List.of(positionId), PositionDataHelper.POSITION);
        DynamicObject aiLabel = aiLabelHelper.generateEmptyDynamicObject();
        aiLabel.set("entity", PositionDataHelper.POSITION);
        aiLabel.set("pk", positionId);
        // Null or empty texts are dropped, keeping the order name, entry job name, requirement; a
        // position with only a name gets a one-item list.
        aiLabel.set("labels", Stream.of(position.getString("name"), position.getString("entryjob.name"),
                position.getString("requirement")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList()));
        aiLabelHelper.save(new DynamicObject[]{aiLabel});
    }

    /**
     * Rows of the same pk under another entity name are kept.
     */
    public void deleteAiLabel(List<Long> ids, String entity) {
        aiLabelHelper.deleteByFilter(new QFilter[]{new QFilter("entity", "=", entity), new QFilter("pk", "in", ids)});
    }
}
