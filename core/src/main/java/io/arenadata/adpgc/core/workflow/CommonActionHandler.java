package io.arenadata.adpgc.core.workflow;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;

import io.arenadata.adpgc.adbm.model.HostProgress;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.common.ApplicationInfoMetadataProperties;
import io.arenadata.adpgc.core.mappers.ActionMapper;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.service.AgentsService;
import io.arenadata.adpgc.core.service.SystemSettingsService;
import io.arenadata.adpgc.grpc.common.Common;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jooq.JSONB;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class CommonActionHandler {

	private final AgentsService agentsService;
	private final SystemSettingsService settingsService;
	private final Clock clock;
	private final ObjectMapper objectMapper;
	private final ActionMapper actionMapper = ActionMapper.INSTANCE;

	/**
	 * Is the method of getting a pre-installed host or finding a leader that can process the action.
	 *
	 * @param action action that needs a service instance to work
	 * @return the node on which the action will be performed. If there is no node, then an empty Optional
	 */
	public Optional<ServiceInstance> getOrDetermineLeader(ActionRecord action) {
		UUID clusterId = action.getClusterId();
		// With a hostname already set, only that agent is looked up. There is no fallback to the
		// leader, so the result is empty if that agent is not found.
		if (action.getHostname() != null) {
			return agentsService.getAgent(clusterId, action.getHostname());
		} else {
			// Side effect: the leader's node name is written into the action. Later calls then
			// take the branch above and stay on the same host. The caller must persist the record
			// to keep this.
			return agentsService.getLeaderOptional(clusterId)
					.map(leader -> {
						action.setHostname(ApplicationInfoMetadataProperties.NODE_NAME.from(leader.getMetadata()));
						return leader;
					});
		}
	}

	/**
	 * Is the method of getting a pre-installed host or finding an agent (the leader preferred) that can process the action.
	 *
	 * @param action action that needs a service instance to work
	 * @return the node on which the action will be performed. If there is no node, then an empty Optional
	 */
	public Optional<ServiceInstance> getOrDetermineAgent(ActionRecord action) {
		UUID clusterId = action.getClusterId();
		if (action.getHostname() != null) {
			return agentsService.getAgent(clusterId, action.getHostname());
		} else {
			// Same as above, but any agent may be chosen, preferring the leader. The chosen one's
			// node name is stored in the action.
			return agentsService.getAgentWithLeaderPreferred(clusterId)
					.map(agent -> {
						action.setHostname(ApplicationInfoMetadataProperties.NODE_NAME.from(agent.getMetadata()));
						return agent;
					});
		}
	}

	/**
	 * The method changes the status and execution time of the action.
	 *
	 * @param action that has been updated
	 * @param actionStatus for updating action
	 * @return updated action
	 * @throws InvalidProtocolBufferException when results are not compatible with protobuf
	 */
	public ActionRecord updateActionStatus(ActionRecord action, ActionStatus actionStatus) throws InvalidProtocolBufferException {
		// A null response leaves the stored result as it was.
		return updateActionStatus(action, null, actionStatus);
	}

	/**
	 * The method updates the action record, changes the status and execution time of the action, as well as
	 * incoming data and the result of the action on the host.
	 *
	 * @param action         that has been updated
	 * @param response       response received from the host
	 * @param actionState    state of the action reported by the host
	 * @throws InvalidProtocolBufferException when results are not compatible with protobuf
	 */
	public ActionRecord updateActionStatus(ActionRecord action, MessageOrBuilder response, Common.ActionState actionState) throws InvalidProtocolBufferException {

		ActionStatus actionStatus = actionMapper.map(actionState.getStatus());
		return updateActionStatus(action, response, actionStatus);
	}

	/**
	 * The method updates the action record, changes the status and execution time of the action, as well as
	 * incoming data and the result of the action on the host.
	 *
	 * @param action         that has been updated
	 * @param response       response received from the host
	 * @throws InvalidProtocolBufferException when results are not compatible with protobuf
	 */
	public ActionRecord updateActionStatus(ActionRecord action, MessageOrBuilder response, ActionStatus actionStatus) throws InvalidProtocolBufferException {

		// All timestamps come from the injected Clock and are converted in its zone.
		LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
		action.setStatus(actionStatus);
		action.setUpdateTime(now);
		// Without a response, only status and update time change.
		if (response != null) {
			action.setResult(JSONB.jsonb(JsonFormat.printer().print(response)));
		}
		return action;
	}

	/**
	 * The method updates the action record, changes the status and execution time of the action, as well as
	 * incoming data and the result of the action on the host.
	 *
	 * @param action           that has been updated
	 * @param actionStatus new status of the action
	 * @param responseUpdater function that updates the response stored in the action record
	 * @throws InvalidProtocolBufferException when results are not compatible with protobuf
	 */
	public ActionRecord updateActionStatus(ActionRecord action, ActionStatus actionStatus, Function<MessageOrBuilder, MessageOrBuilder> responseUpdater) throws InvalidProtocolBufferException {

		LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
		action.setStatus(actionStatus);
		action.setUpdateTime(now);

		// restore the response stored in the action record
		ActionKind actionKind = ActionKind.valueOf(action.getName());
		Message.Builder response = actionKind.newResponsesBuilder();
		JSONB result = action.getResult();
		// With no stored result, the updater starts from an empty response builder for this kind.
		if (result != null) {
			// The default protobuf JSON parser rejects unknown fields with
			// InvalidProtocolBufferException.
			JsonFormat.parser().merge(result.data(), response);
		}

		// The updater may change the builder in place and return it, or return a different
		// message. Whatever it returns is stored.
		MessageOrBuilder updatedResponse = responseUpdater.apply(response);
		action.setResult(JSONB.jsonb(JsonFormat.printer().print(updatedResponse)));

		return action;
	}

	/**
	 * The method updates the action record, updates the progress and execution time of the action.
	 *
	 * @param action         that has been updated
	 * @param actionProgress new progress of the action
	 * @return updated action
	 */
	public ActionRecord updateActionProgress(ActionRecord action, double actionProgress) {

		LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
		action.setProgress(actionProgress);
		action.setUpdateTime(now);
		return action;
	}
    
	/**
	 * Action failure method
	 *
	 * @param action action that has been set to FAILED status
	 * @param errMsg message that was the reason for the failure
	 * @return updated action
	 */
	public ActionRecord toFailedAction(ActionRecord action, String errMsg) {

		// Any earlier result is replaced by the error object.
		action.setStatus(ActionStatus.FAILED);
		// escape the message so that it stays a valid JSON string
		String escapedErrMsg = errMsg == null ? "null" : new String(JsonStringEncoder.getInstance().quoteAsString(errMsg));
		// Example: errMsg disk "full" is stored as "error": "disk \"full\"". A null errMsg becomes
		// the JSON string "null", not JSON null.
		action.setResult(JSONB.jsonb("{\n" + "  \"error\": \"" + escapedErrMsg + "\"\n" + "}\n"));
		LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
		action.setUpdateTime(now);
		return action;
	}

	/**
	 * Serialization failures are only logged. Host progress and update time then stay unchanged,
	 * and the action is still returned.
	 */
	public ActionRecord updateHostProgress(ActionRecord action, List<HostProgress> hostProgress) {
		try {
			action.setHostProgress(JSONB.jsonb(objectMapper.writeValueAsString(actionMapper.mapHostProgress(hostProgress))));
			LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
			action.setUpdateTime(now);
		} catch (JsonProcessingException e) {
			log.warn("Failed to serialize host progress for action [{}]", action.getId(), e);
		}
		return action;
	}

	/**
	 * Checking the expiration of the action timeout
	 *
	 * @param actionId id of the action, used for logging
	 * @param startTime time the action was started
	 * @return result of checking timeout
	 */
	public boolean isTimeoutExpired(UUID actionId, LocalDateTime startTime) {
		// The setting must be an ISO-8601 duration, or Duration.parse throws. Example: PT30M with
		// a 10:00 start counts as expired only after 10:30, since the check is strictly after. The
		// log then reports 1800 seconds.
		Duration actionTimeout = Duration.parse(settingsService.getSettings().getActionTimeout());
		LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), clock.getZone());
		boolean isTimeoutExpired = now.isAfter(startTime.plus(actionTimeout));
		if (isTimeoutExpired) {
			log.error("Action %s has exceeded the timeout of %s seconds".formatted(actionId, actionTimeout.toSeconds()));
		}
		return isTimeoutExpired;
	}

	/**
	 * Maps twice, from the state status to the model enum and then to the common enum. If either
	 * step gives null, the result is STATUS_UNKNOWN, so it is never null.
	 */
	public io.arenadata.adpgc.common.ActionStatus getStatus(Common.ActionState actionState) {
		ActionStatus actionStatus = actionMapper.map(actionState.getStatus());
		if (actionStatus == null) {
			return io.arenadata.adpgc.common.ActionStatus.STATUS_UNKNOWN;
		}
		io.arenadata.adpgc.common.ActionStatus status = actionMapper.toCommonActionStatus(actionStatus);
		if (status == null) {
			return io.arenadata.adpgc.common.ActionStatus.STATUS_UNKNOWN;
		}
		return status;
	}
}
