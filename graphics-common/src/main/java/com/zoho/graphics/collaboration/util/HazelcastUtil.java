package com.zoho.graphics.collaboration.util;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's embedded Hazelcast member. It joins no cluster (multicast, TCP/IP and auto-detection
 * off), binds to 127.0.0.1 only and does not phone home: no packet leaves the machine.
 */
public class HazelcastUtil {

    private static final Logger LOGGER = Logger.getLogger(HazelcastUtil.class.getName());

    private static final String LOOPBACK = "127.0.0.1";

    private static HazelcastInstance hazelcastInstance = null;

    /**
     * The member is created lazily under the class lock. The first call starts it, and every later
     * call returns the same instance.
     */
    public static synchronized HazelcastInstance getHazelcastInstance() {
        if (hazelcastInstance == null) {
            Config config = new Config();
            // Turning off bind-any together with the single enabled interface keeps the member
            // bound to the loopback address only.
            config.setProperty("hazelcast.phone.home.enabled", "false");
            config.setProperty("hazelcast.socket.bind.any", "false");
            NetworkConfig network = config.getNetworkConfig();
            network.getInterfaces().setEnabled(true).addInterface(LOOPBACK);
            JoinConfig join = network.getJoin();
            join.getMulticastConfig().setEnabled(false);
            join.getTcpIpConfig().setEnabled(false);
            join.getAutoDetectionConfig().setEnabled(false);
            // This call returns only after the member has started.
            hazelcastInstance = Hazelcast.newHazelcastInstance(config);
            LOGGER.log(Level.INFO, "Hazelcast instance started: {0}", hazelcastInstance.getName());
        }
        return hazelcastInstance;
    }

    /**
     * Adds the user's space to the user's set in the map "activeUsersMap" (zuid -> resource spaces),
     * which the size calculation thread goes through.
     */
    public static void addActiveUserToHazelCastMap(UserInfo userInfo) {
        IMap<Long, Set<Long>> activeUsersMap = getHazelcastInstance().getMap("activeUsersMap");
        // The creator id must parse as a long. Otherwise a NumberFormatException is thrown before
        // any lock is taken.
        Long zuid = Long.parseLong(userInfo.getCreatorId());
        // The per-key lock keeps two concurrent calls for the same zuid from losing a space in the
        // read-modify-write below.
        activeUsersMap.lock(zuid);
        try {
            Set<Long> spaces = activeUsersMap.get(zuid);
            if (spaces == null) {
                spaces = new HashSet<>();
            }
            spaces.add(Long.parseLong(userInfo.getResourceSpace()));
            // IMap.get returns a copy, so the changed set has to be put back to be stored.
            activeUsersMap.put(zuid, spaces);
        } finally {
            activeUsersMap.unlock(zuid);
        }
    }
}
