package com.np.ImageUploader.core.controller;

import static com.np.ImageUploader.core.AppHarness.click;
import static com.np.ImageUploader.core.AppHarness.onEdt;
import static com.np.ImageUploader.core.AppHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.np.ImageUploader.core.view.PanelAddressDelivery;
import com.np.ImageUploader.core.view.PanelAddressInvoice;
import com.np.ImageUploader.core.view.PanelConfirm;
import com.np.ImageUploader.core.view.PanelLogin;
import com.np.ImageUploader.core.view.PanelOrderFinished;
import com.np.ImageUploader.core.view.PanelPayment;
import com.np.ImageUploader.core.view.PanelRegister;
import com.np.ImageUploader.core.view.PanelSelectFilePic;
import com.np.ImageUploader.core.view.PanelShopcart;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An order as a user makes it, from the start page to the uploaded order:
 * cart with postage, register, invoice and delivery address, direct debit
 * (a wrong IBAN is refused first), confirm, upload, success panel.
 */
public class OrderFlowTest
{

	static AppHarness app;

	static File folder = new File(AppHarness.HOME, "Bestellung");

	@BeforeAll
	static void start() throws Exception
	{
		// The folder is deleted first so it holds exactly the two pictures added below.
		FileUtils.deleteDirectory(folder);
		// One landscape and one portrait picture.
		AppHarness.jpeg(folder, "a.jpg", 300, 200);
		AppHarness.jpeg(folder, "b.jpg", 200, 300);
		// The harness serves all tests of the class.
		app = AppHarness.start(true, true);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	/** Type into a text field of a panel (by the panel's field name), as the user does. */
	static void type(JPanel panel, String field, String text) throws Exception
	{
		onEdt(() -> {
			java.lang.reflect.Field f = panel.getClass().getDeclaredField(field);
			f.setAccessible(true);
			((JTextField)f.get(panel)).setText(text);
			return null;
		});
	}

	static <T extends JPanel> T await(Class<T> cls) throws Exception
	{
		// The panel must be active and also showing. An active panel not yet on screen would not
		// take the clicks.
		waitFor(cls.getSimpleName(), () -> cls.isInstance(app.view.getPanelActive()) && app.view.getPanelActive().isShowing());
		return cls.cast(onEdt(app.view::getPanelActive));
	}

	static void okDialog(String text) throws Exception
	{
		Window w = AppHarness.awaitWindow(text);
		click(w, "OK");
		AppHarness.awaitClosed(w);
	}

	@Test
	public void orderFromStartPageToUpload() throws Exception
	{
		PanelSelectFilePic pics = app.openGroup(0);
		app.addAllOf(pics, folder, 2);
		click(pics, "Fotos in den Warenkorb");
		okDialog("Ihre Bilder wurden dem Warenkorb hinzugef&uuml;gt.");

		// the cart with the postage of the Fotoabzüge group (3,95 within Germany)
		app.menu("Warenkorb");
		PanelShopcart cart = await(PanelShopcart.class);
		// The text is formatted with the default locale, the same way the cart shows it, so the
		// label matches on any machine.
		String postage = new DecimalFormat("#,##0.00").format(3.95) + " EUR";
		waitFor("postage " + postage, () -> postage.equals(AppHarness.label(cart, postage)));
		click(cart, "Bestellung weiter");

		// not logged in -> login panel -> register a new customer
		click(await(PanelLogin.class), "Neues Konto eröffnen");
		PanelRegister reg = await(PanelRegister.class);
		// The timestamp gives a new address on each run, since the registration would refuse an
		// existing one.
		String email = "flow" + System.currentTimeMillis() + "@example.com";
		String[][] fields = {{"txtFirstname", "Erika"}, {"txtLastname", "Muster"}, {"txtStreet", "Hauptstr."},
			{"txtHouseno", "1"}, {"txtPostcode", "12345"}, {"txtCity", "Berlin"}, {"txtEmail", email},
			{"txtEmailTwo", email}, {"txtPwd", "geheim123"}, {"txtPwdTwo", "geheim123"}};
		for(String[] f : fields)
			type(reg, f[0], f[1]);
		click(reg, "Registrieren");
		Window done = AppHarness.awaitWindow("Registrierung erfolgreich.");
		AppHarness.answer(done, "OptionPane.okButtonText", null);

		// the invoice address comes from the registration
		PanelAddressInvoice inv = await(PanelAddressInvoice.class);
		assertEquals("Erika Muster Berlin", onEdt(() -> inv.getPanelSubAddress().getFirstname() + " "
			+ inv.getPanelSubAddress().getLastname() + " " + inv.getPanelSubAddress().getCity()));
		click(inv, "Weiter");

		// delivery to the invoice address
		click(await(PanelAddressDelivery.class), "Weiter");

		// direct debit; a wrong IBAN is refused, then the right one
		PanelPayment pay = await(PanelPayment.class);
		onEdt(() -> {
			AppHarness.first(pay, JComboBox.class).setSelectedItem(ModelPayment.paymentTypeDebit);
			return null;
		});
		// This IBAN differs from the valid one below only in its last digit and must be refused.
		type(pay, "txtIban", "DE89 3704 0044 0532 0130 01");
		type(pay, "txtBic", "COBADEFFXXX");
		type(pay, "txtAccHolder", "Erika Muster");
		type(pay, "txtBankname", "Commerzbank");
		click(pay, "Weiter");
		okDialog("Bitte prüfen Sie Ihre eingegebene IBAN");
		// The refused IBAN keeps the user on the payment panel.
		assertTrue(app.view.getPanelActive() == pay);
		type(pay, "txtIban", "DE89 3704 0044 0532 0130 00");
		click(pay, "Weiter");

		// accept the terms, buy, upload, success
		PanelConfirm conf = await(PanelConfirm.class);
		onEdt(() -> {
			// Ticks every checkbox on the confirm panel, which is the terms and any other consent.
			AppHarness.find(conf, c -> c instanceof JCheckBox).forEach(c -> ((JCheckBox)c).doClick());
			return null;
		});
		click(conf, "Jetzt kaufen");
		await(PanelOrderFinished.class);

		String mail = app.server.getBackend().lastMailTo(email);
		// The order number is read from the mail to this customer.
		Matcher m = Pattern.compile("Bestellung (\\S+) ist eingegangen").matcher(String.valueOf(mail));
		assertTrue(m.find(), "order mail: " + mail);
		assertEquals("finished", app.server.getBackend().orderStatus(m.group(1)));
		// what the user typed and saw arrived: bank account, 2 x 0,19 + 3,95 postage
		String fin = Files.readString(new File(app.server.getBackend().orderFolder(m.group(1)), "finish.json").toPath());
		// The IBAN arrives without spaces. The total is 2 × 0.19 + 3.95 = 4.33.
		assertTrue(fin.contains("\"payment_iban\":\"DE89370400440532013000\"") && fin.contains("\"amount_total\":\"4.33\""), fin);
	}

}
