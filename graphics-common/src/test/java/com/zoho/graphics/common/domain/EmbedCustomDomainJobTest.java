/*
 * Exercises the embed-domain operation API against fixture org 2002. Each test passes a string of
 * its own, such as domains_review, as the operation argument of every call. Requests are built
 * through the vo helpers, and results are checked through getDomainInfo and the list queries.
 * Refused calls are checked through the error code of the thrown GraphicsSecurityException. The
 * startup listener runs once before the factory hands out the shared operation API. The last test
 * checks the two validation APIs, one fed by a settings list and one by IAM data.
 */
package com.zoho.graphics.common.domain;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.conf.ZdcmTestSettings;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainOperationAPI;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainValidationAPI;
import com.zoho.graphics.common.domain.vo.DomainVO;
import com.zoho.graphics.common.exception.GraphicsSecurityException;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** J20: embed domains of org 2002 (iam-data.json: 1001 admin, 1002 moderator, 1003/1004 members, 1009 in no org); limit 5. */
class EmbedCustomDomainJobTest {

    /**
     * Singleton factory. It serves both the operation API taken in start and the two validation
     * APIs taken in the trusted-origin test.
     */
    private static final EmbedCustomDomainAPIFactory FACTORY = EmbedCustomDomainAPIFactory.getInstance();
    /**
     * Stays null until start has run, so every test depends on the BeforeAll step.
     */
    private static EmbedCustomDomainOperationAPI api;

    @BeforeAll
    static void start() throws Exception {
        // Runs the application's startup with a null servlet context before any API is asked of
        // the factory.
        new GraphicsStartupListener().contextInitialized(null);
        api = FACTORY.getEmbedCustomDomainOperationAPI();
    }

    /**
     * Only the creator id is filled. The zuid becomes its decimal string, so user(1003) acts as
     * "1003".
     */
    private static UserInfo user(long zuid) {
        UserInfo user = new UserInfo();
        user.setCreatorId(String.valueOf(zuid));
        return user;
    }

    /** The org's domain (all its domains for null), approved by the user. */
    private static DomainVO vo(String domain, long org, Long approver) {
        // Fills only the name, the org, the string "embeds", the approver in sixth place and a
        // trailing 1. The reject call below passes its rejecter in the seventh place instead.
        return new DomainVO(domain, org, null, "embeds", null, approver, null, 1);
    }

    /**
     * Defaults to org 2002 with no approver. vo(null) is then the whole-org filter for the list,
     * count and bulk calls.
     */
    private static DomainVO vo(String domain) {
        return vo(domain, 2002L, null);
    }

    /**
     * Fails the test if the call returns normally or throws another type; otherwise it yields the
     * exception's error code.
     */
    private static int code(Executable call) {
        return assertThrows(GraphicsSecurityException.class, call).getErrorCode();
    }

    /**
     * Collects DOMAIN_NAME values into a set, so row order doesn't matter. An empty row list gives
     * an empty set, which the rejected check for 1003 relies on.
     */
    private static Set<Object> names(List<Map<String, Object>> rows) {
        return rows.stream().map(row -> row.get("DOMAIN_NAME")).collect(Collectors.toSet());
    }

    /**
     * Turns Long ids into the String[] the bulk approve, reject and delete calls take.
     */
    private static String[] ids(Long... ids) {
        return Stream.of(ids).map(String::valueOf).toArray(String[]::new);
    }

    @Test
    void adminAddsAnApprovedDomain() throws Exception {
        Map<String, Object> info = api.getDomainInfo(api.addDomain(user(1001), "domains_add", vo("admin.example.net")), "domains_add");
        // The admin's add is expected to be approved at once: STATE 0 and APPROVED_BY 1001. The
        // Integer 0 and Long 1001L must match the row values' types for List equality.
        assertEquals(List.of("admin.example.net", 0, 1001L), List.of(info.get("DOMAIN_NAME"), info.get("STATE"), info.get("APPROVED_BY")));
    }

    @Test
    void memberRequestsAndAdminOrModeratorDecides() throws Exception {
        String s = "domains_review";
        Long a = api.addDomain(user(1003), s, vo("a.example.net"));
        Long b = api.addDomain(user(1004), s, vo("b.example.net"));
        Long c = api.addDomain(user(1004), s, vo("c.example.net"));
        assertEquals(DomainState.PENDING.getStateType(), api.getDomainInfo(a, s).get("STATE"));
        // Three requests are pending in the org, yet member 1003 is expected to see only its own.
        assertEquals(Set.of("a.example.net"), names(api.getPendingDomainInfos(user(1003), vo(null), s)));
        // Members are expected to get 3952 for approve, reject and delete alike, even on their own
        // request.
        assertEquals(3952, code(() -> api.approveDomains(user(1003), vo(null), ids(a), s)));
        assertEquals(3952, code(() -> api.rejectDomains(user(1004), vo(null), ids(b), s)));
        assertEquals(3952, code(() -> api.deleteDomains(user(1003), ids(a), vo(null), s)));
        // 1009 belongs to no org, so its add is expected to fail with 3951.
        assertEquals(3951, code(() -> api.addDomain(user(1009), s, vo("x.example.net"))));

        // The moderator's approval carries the approver id in the VO as well as in the acting
        // user.
        api.approveDomains(user(1002), vo(null, 2002L, 1002L), ids(a), s);
        // The admin rejects b and c in one call; the rejecter id rides in the seventh constructor
        // argument.
        api.rejectDomains(user(1001), new DomainVO(null, 2002L, null, null, null, null, 1001L, 1), ids(b, c), s);
        assertEquals(1002L, api.getDomainInfo(a, s).get("APPROVED_BY"));
        assertEquals(1001L, api.getDomainInfo(b, s).get("REJECTED_BY"));
        // Approved domains are visible to any member, here 1004, who did not request a.
        assertEquals(Set.of("a.example.net"), names(api.getApprovedDomainInfos(user(1004), vo(null), s)));
        // 1003 requested no rejected domain, so its rejected list is empty, while 1004 sees both
        // of its own.
        assertEquals(Set.of(), names(api.getRejectedDomainInfos(user(1003), vo(null), s)));
        assertEquals(Set.of("b.example.net", "c.example.net"), names(api.getRejectedDomainInfos(user(1004), vo(null), s)));
        api.deleteDomains(user(1001), ids(b), vo(null), s);
        // A deleted id yields an empty map, not null.
        assertTrue(api.getDomainInfo(b, s).isEmpty());
    }

    @Test
    void duplicateAndOverLimitRefused() throws Exception {
        String s = "domains_limit";
        api.addDomain(user(1001), s, vo("d0.example.net"));
        // The same name in the same org is refused with 3953, whichever org user adds it.
        assertEquals(3953, code(() -> api.addDomain(user(1002), s, vo("d0.example.net"))));
        // The duplicate check is per org: the same name under org 2001 gets an id.
        assertNotNull(api.addDomain(user(1001), s, vo("d0.example.net", 2001L, null))); // same name, other org
        // Adds d1 to d3, bringing the approved domains of org 2002 to four.
        for (int i = 1; i < 4; i++) {
            api.addDomain(user(1002), s, vo("d" + i + ".example.net"));
        }
        api.addDomain(user(1003), s, vo("pending.example.net"));
        api.addDomain(user(1001), s, vo("d4.example.net"));
        // The count is 5: d0 to d4. The member's pending request and the org-2001 row are left
        // out.
        assertEquals(5, api.getDomainsCount(user(1001), vo(null), s)); // pending ones are not counted
        // A sixth approved domain in the org is refused with 3956.
        assertEquals(3956, code(() -> api.addDomain(user(1001), s, vo("d5.example.net"))));
    }

    @Test
    void trustedOriginsBySettingsAndByIam() throws Exception {
        EmbedCustomDomainValidationAPI conf = FACTORY.getEmbedCustomDomainValidationAPI(EmbedCustomDomainAPIFactory.GRAPHICS_DOMAIN_VALIDATION_API);
        // set returns the previous value, which the finally block restores even when an assertion
        // fails.
        String old = ZdcmTestSettings.set("INTEGRATION_ALLOWED_DOMAINS", "partner.example.net,localhost");
        try {
            // The list names localhost, not the loopback IP, yet this origin is expected to be
            // trusted. Port and path are ignored.
            assertTrue(conf.isTrustedDomain("https://127.0.0.1:8443/embed", Map.of()));
            assertTrue(conf.isTrustedDomain("https://partner.example.net/page", Map.of()));
            // A subdomain of a listed host is expected to be refused, so matching is on the whole
            // host.
            assertFalse(conf.isTrustedDomain("https://sub.partner.example.net/", Map.of()));
        } finally {
            ZdcmTestSettings.set("INTEGRATION_ALLOWED_DOMAINS", old);
        }
        EmbedCustomDomainValidationAPI iam = FACTORY.getEmbedCustomDomainValidationAPI(EmbedCustomDomainAPIFactory.IAM_DOMAIN_VALIDATION_API);
        // Without a userId in the map, this origin is expected to be trusted.
        assertTrue(iam.isTrustedDomain("https://www.example.com/page", Map.of()));
        // For the same origin, the result depends on userId: trusted for 1001, not for 1002.
        assertTrue(iam.isTrustedDomain("https://alice.example.org", Map.of("userId", 1001L)));
        assertFalse(iam.isTrustedDomain("https://alice.example.org", Map.of("userId", 1002L)));
    }
}
