package io.arenadata.adpgc.core.service;

import io.arenadata.adpgc.core.api.model.Session;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Хранилище снапшотов сессий
 */
@Service
public class SessionSnapshotStore {

    /**
     * One immutable list per cluster, replaced as a whole by each snapshot.
     */
    private final Map<UUID, List<Session>> sessionsByCluster = new ConcurrentHashMap<>();

    /**
     * Сохранить текущий снапшот сессий кластера
     *
     * @param clusterId идентификатор кластера
     * @param sessions список сессий
     */
    public void replaceSessions(UUID clusterId, List<Session> sessions) {
        // Immutable copy, so later changes to the caller's list are not seen; a null list or
        // element throws.
        sessionsByCluster.put(clusterId, List.copyOf(sessions));
    }

    /**
     * Получить текущий снапшот сессий кластера
     *
     * @param clusterId идентификатор кластера
     * @return список сессий
     */
    public List<Session> getSessions(UUID clusterId) {
        // Unknown cluster gives an empty list, never null.
        return sessionsByCluster.getOrDefault(clusterId, List.of());
    }

    /**
     * Получить все текущие снапшоты сессий по кластерам
     *
     * @return снапшот сессий
     */
    public Map<UUID, List<Session>> getAllSnapshots() {
        return Map.copyOf(sessionsByCluster);
    }

    /**
     * Удалить снапшот кластера
     *
     * @param clusterId идентификатор кластера
     */
    public void removeCluster(UUID clusterId) {
        sessionsByCluster.remove(clusterId);
    }

}
