/*
 * Attachments of positions, snapshots and bills: stored rows (bos_attachment) naming the entity
 * and pk they belong to and carrying a uid.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionHelper {

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /** Copies the source position's attachments to the position, less those whose uid is listed. */
    public static void setAttachment(Long sourceId, Long positionId, Collection<Object> deleteUids) {
        copyAttachment(PositionDataHelper.POSITION, sourceId, PositionDataHelper.POSITION, positionId, deleteUids);
    }

    /** Moves the attachments of one row to another. */
    public static void updateAttachment(String fromEntity, String toEntity, Long fromId, Long toId) {
        DynamicObject[] attachments = loadAttachments(fromEntity, fromId);
        for (DynamicObject attachment : attachments) {
            attachment.set("entity", toEntity);
            attachment.set("pk", toId);
        }
        ATTACHMENT_HELPER.save(attachments);
    }

    /** Copies the attachments of one row to another, less those whose uid is listed. */
    public static void copyAttachment(String fromEntity, Long fromId, String toEntity, Long toId,
                                      Collection<Object> skipUids) {
        for (DynamicObject attachment : loadAttachments(fromEntity, fromId)) {
            if (skipUids.stream().anyMatch(uid -> String.valueOf(uid).equals(attachment.getString("uid")))) {
                continue;
            }
            attachment.set("id", 0L);
            attachment.set("entity", toEntity);
            attachment.set("pk", toId);
            ATTACHMENT_HELPER.save(new DynamicObject[]{attachment});
        }
    }

    private static DynamicObject[] loadAttachments(String entity, Long pk) {
        return ATTACHMENT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("entity", "=", entity),
                new QFilter("pk", "=", pk)});
    }
}
