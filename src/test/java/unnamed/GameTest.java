package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameTest {
    @Test
    public void startsToTheTitleScreen() {
        Phone phone = new Phone();
        phone.waitForScreen(5);
        phone.press(Phone.FIRE);
        phone.waitForScreen(6);
        assertEquals(0, phone.intField("menuSelection"));
        phone.close();
    }
}
