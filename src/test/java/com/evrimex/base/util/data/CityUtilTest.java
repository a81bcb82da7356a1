/*
 * Checks under Robolectric that applicationInit fetches both the ad plans and the player's city
 * from local servers. It also checks how a region answer is reduced to one place name, and that a
 * failed plan fetch empties every plan list. Each test starts from TestSupport.reset, which also
 * starts the shared ad-config server. Any server a test starts itself is stopped after it.
 */
package com.evrimex.base.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrimex.TestSupport;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.model.ServerAdConfig;
import com.evrimex.stub.server.AdConfigServer;
import com.evrimex.stub.server.RegionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The player's city and the server plans as applicationInit fetches them from the stand-in
 * servers (region server over HTTPS, ad-config server over HTTP).
 */
@RunWith(RobolectricTestRunner.class)
public class CityUtilTest {
    /**
     * Directory of the JSON fixtures, taken from the stub.data.dir system property set for the
     * test run.
     */
    private static final Path DATA = Paths.get(System.getProperty("stub.data.dir"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private RegionServer regionServer;
    private AdConfigServer adConfigServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Stops only servers this class started, so the port is free when the next reset starts the
     * shared ad-config server again.
     */
    @After
    public void stopServers() {
        if (regionServer != null) {
            regionServer.stop();
        }
        if (adConfigServer != null) {
            adConfigServer.stop();
        }
    }

    /**
     * Writes json as UTF-8 into a new temporary file that a server can read as its data file. The
     * TemporaryFolder rule deletes it after the test.
     */
    private Path file(String json) throws Exception {
        return Files.write(tmp.newFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void applicationInitFetchesPlansAndCity() throws Exception {
        regionServer = RegionServer.start(DATA.resolve("regions.json"));
        OVMController.get().applicationInit(app);
        ServerAdConfig config = ServerAdConfig.getConfig();
        // Both fetches finish in the background, so the test waits until the reward list and the
        // city are both filled.
        TestSupport.await(() -> !config.getOvmPlanReward().isEmpty()
                && CityUtil.getInstance().current() != null);

        assertEquals(5, config.getOvmPlanInter().size());
        assertEquals("inter_main", config.getOvmPlanInter().get(0).getPlan_name());
        assertEquals("splash_main", config.getOvmPlanSplash().get(0).getPlan_name());
        assertEquals("banner_double", config.getOvmPlanBanner().get(0).getPlan_name());
        assertEquals("reward_force", config.getOvmPlanReward().get(1).getPlan_name());
        assertEquals("深圳", CityUtil.getInstance().current());
        // isHitCity matches a list holding the current city, 深圳 here. A list with only its
        // province and country does not match.
        assertTrue(CityUtil.getInstance().isHitCity(Arrays.asList("广州", "深圳")));
        assertFalse(CityUtil.getInstance().isHitCity(Arrays.asList("广东", "中国")));
    }

    @Test
    public void parseCityPrefersCityThenProvinceThenCountry() throws Exception {
        String[][] rows = {
                {"{\"country\":\"中国\"}", "中国"},
                {"{\"country\":\"中国\",\"province\":\"广东\"}", "广东"},
                {"{\"country\":\"中国\",\"province\":\"广东\",\"city\":\"深圳\"}", "深圳"}};
        // Each row gets its own region server whose data maps the loopback address to the row's
        // JSON. The test waits until current() equals the expected name. For example, the second
        // row has no city, so 广东 is expected.
        for (String[] row : rows) {
            regionServer = RegionServer.start(file("{\"127.0.0.1\":" + row[0] + "}"));
            CityUtil.getInstance().getPlayerCity(app);
            TestSupport.await(() -> row[1].equals(CityUtil.getInstance().current()));
            // Stopped and cleared before the next row, so stopServers does not stop it a second
            // time.
            regionServer.stop();
            regionServer = null;
        }
    }

    @Test
    public void failedPlanFetchLeavesEmptyLists() throws Exception {
        ServerAdConfig config = ServerAdConfig.getConfig();
        ServerAdConfig.request(app);
        TestSupport.await(() -> !config.getOvmPlanInter().isEmpty());

        // The shared server gives way to one that has no plans for this package (404).
        TestSupport.stopAdConfigServer();
        // Kept in the field so stopServers stops this one. The next reset starts the shared one
        // again because stopAdConfigServer cleared it.
        adConfigServer = AdConfigServer.start(AdConfigServer.PORT, file("{\"com.other.game\":{}}"));
        ServerAdConfig.request(app);
        // Waiting for all four lists to be empty shows that a failed fetch clears the plans loaded
        // earlier instead of keeping them.
        TestSupport.await(() -> config.getOvmPlanInter().isEmpty() && config.getOvmPlanSplash().isEmpty()
                && config.getOvmPlanBanner().isEmpty() && config.getOvmPlanReward().isEmpty());
    }
}
