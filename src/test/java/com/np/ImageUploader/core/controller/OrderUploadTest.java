/*
 * Runs ControllerUploadOrder.orderFinalize and the single ApiConnect order calls against a local
 * ShopServer, then checks what the server holds afterwards: order status, confirmation mail,
 * stored delivery address and bank account, and the encrypted zip joined from the uploaded parts.
 * The server, the program and an H2 connection are started once in start and shared by all tests.
 * Each test registers its own e-mail address and builds its cart with order, so the orders of
 * different tests carry different customers. Some tests run the whole finalize through
 * finalizeOrder. Another steps through getNextOrderNo, prepareOrder, uploadFilePart and
 * finishOrder by hand.
 */
package com.np.ImageUploader.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.np.ImageUploader.core.view.PanelOrderUpload;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.CryptUtilities;
import com.renrolor.libraries.FunctionResult;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.ShopServer;

/**
 * ControllerUploadOrder.orderFinalize as the upload thread of
 * ControllerMain runs it: order number, prepare, last address and bank account,
 * picture processing, zip, AES in split parts, part uploads, finish.
 */
public class OrderUploadTest
{

	@TempDir
	static File				data;
	static ShopServer	server;
	static JdbcConnect	conn;
	static ControllerMain	main;

	@BeforeAll
	static void start() throws Exception
	{
		// The order of these three steps matters: the server comes first, then the program, and
		// conn is opened last through NpImageUploader.createDbConnection, on the database the
		// program uses.
		server = ShopTestEnv.startServer(data);
		main = ShopTestEnv.startProgram(true);
		conn = NpImageUploader.createDbConnection();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	/**
	 * Builds a cart of three photos for the customer of api and sets the payment type. It fills
	 * debit slot 0 with one account and leaves the second ModelPaymentDebit empty. It then takes
	 * the postage for this very cart from the server and sets marketing consent. The large flag is
	 * passed on to cartWithPhotos and is true only in the test that expects more than one upload
	 * part.
	 */
	private static ModelMain order(ApiConnect api, File dir, String paymentType, boolean large) throws Exception
	{
		ModelMain model = ShopTestEnv.cartWithPhotos(conn, dir, 3, api.getCustomer(false), large);
		ModelOrderCollection coll = model.getOrderCollect();
		coll.getPayment().setPaymentType(paymentType);
		coll.getPayment().setPaymentDebit(0, new ModelPaymentDebit("DE89370400440532013000", "COBADEFFXXX", "Commerzbank", "Erika Muster", -1), new ModelPaymentDebit());
		coll.setPostageAmount(api.getPostageAmount(conn, model));
		coll.setAcceptMarketing(true);
		return model;
	}

	private static FunctionResult finalizeOrder(ApiConnect api, ModelMain model) throws Exception
	{
		// A new ControllerUploadOrder with a null second argument and a PanelOrderUpload without
		// parent. orderFinalize runs on the calling thread here, so the FunctionResult is final
		// when it returns.
		return new ControllerUploadOrder(model, null, api).orderFinalize(conn, new PanelOrderUpload(null));
	}

	/**
	 * Reads the joined file as the IV in its first 16 bytes followed by AES/CBC ciphertext with
	 * PKCS5 padding. The key is the UTF-8 bytes of a 16-character string, so it is a 16-byte AES
	 * key.
	 */
	private static byte[] decrypt(byte[] bytes) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(Arrays.copyOf(bytes, 16)));
		return cipher.doFinal(bytes, 16, bytes.length - 16);
	}

	@Test
	public void orderIsUploadedAndFinished(@TempDir File dir) throws Exception
	{
		ApiConnect api = ShopTestEnv.register("bestellung@example.com", "geheim123");
		ModelMain model = order(api, dir, ModelPayment.paymentTypeDebit, true);

		FunctionResult result = finalizeOrder(api, model);
		// The result's message text serves as the assertion message, so a failed finalize shows
		// its own reason.
		assertTrue(result.isTrue(), result.getMessageTxt());
		String orderNo = model.getOrderCollect().getOrderNoTxt();
		assertEquals("finished", server.getBackend().orderStatus(orderNo));
		assertTrue(server.getBackend().lastMailTo("bestellung@example.com").contains(orderNo));
		// After the finish, the customer's last delivery addresses and bank accounts are read back
		// through ApiConnect: one address, and the IBAN set in order.
		assertEquals(1, api.getLastDeliveryAddresses(false).size());
		assertEquals("DE89370400440532013000", api.getLastAccountData(false).get(0).getIban());

		// several 2 MB parts, joined they are the encrypted zip of the order folder: order file and picture
		assertTrue(new File(server.getBackend().orderFolder(orderNo), "parts").list().length > 1);
		// Only the joined file has .zip.aes in its name; it is read whole, decrypted in memory and
		// opened as a zip.
		File[] joined = server.getBackend().orderFolder(orderNo).listFiles(f -> f.getName().contains(".zip.aes"));
		assertEquals(1, joined.length);
		boolean dat = false, jpg = false;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(decrypt(Files.readAllBytes(joined[0].toPath())))))
		{
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			{
				if (e.getName().endsWith(".dat"))
				{
					// In the .dat order file, lines end in CRLF, and the order number must be the
					// line right after a line "rnr".
					dat = new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("rnr\r\n" + orderNo + "\r\n");
				}
				// With |=, jpg stays true once any entry name ends in .jpg, in any letter case.
				jpg |= e.getName().toLowerCase().endsWith(".jpg");
			}
		}
		assertTrue(dat, "order file with the order number");
		assertTrue(jpg, "processed picture");
	}

	@Test
	public void partsWithWrongMd5AreRefused(@TempDir File dir) throws Exception
	{
		ApiConnect api = ShopTestEnv.register("md5@example.com", "geheim123");
		ModelMain model = order(api, dir, ModelPayment.paymentTypeInvoice, false);
		ModelOrderCollection coll = model.getOrderCollect();
		// The order number and prepare are done by hand here instead of through finalize, so the
		// part upload and finish can be given a chosen checksum.
		coll.setOrderNo(api.getNextOrderNo());
		assertTrue(api.prepareOrder(conn, model, true));

		File part = new File(dir, "order.nporder.filepart.out001");
		Files.write(part.toPath(), new byte[] {1, 2, 3});
		String md5 = CryptUtilities.getMd5Checksum(part);
		// The checksum with its first character replaced by 0 is refused, and the real MD5 of the
		// three-byte part is accepted.
		assertFalse(api.uploadFilePart(part, "order.zip.aes", coll.getOrderNoTxt(), 1, "0" + md5.substring(1)));
		assertTrue(api.uploadFilePart(part, "order.zip.aes", coll.getOrderNoTxt(), 1, md5));
		// The MD5 written twice is refused and leaves the order "prepared"; only the matching MD5
		// finishes it.
		assertFalse(api.finishOrder(conn, model, "order.zip.aes", md5 + md5));
		assertEquals("prepared", server.getBackend().orderStatus(coll.getOrderNoTxt()));
		assertTrue(api.finishOrder(conn, model, "order.zip.aes", md5));
		assertEquals("finished", server.getBackend().orderStatus(coll.getOrderNoTxt()));
	}

	@Test
	public void paypalOrderStaysUnpaid(@TempDir File dir) throws Exception
	{
		ApiConnect api = ShopTestEnv.register("paypal@example.com", "geheim123");
		ModelMain model = order(api, dir, ModelPayment.paymentTypePaypal, false);

		FunctionResult result = finalizeOrder(api, model);
		// With the PayPal payment type, finalize returns false with a message naming PayPal. The
		// order already has a number and stays "prepared".
		assertFalse(result.isTrue());
		assertTrue(result.getMessageTxt().contains("PayPal"), result.getMessageTxt());
		String orderNo = model.getOrderCollect().getOrderNoTxt();
		assertEquals("prepared", server.getBackend().orderStatus(orderNo));
		assertNotNull(orderNo);

		// the failure panel names the reason
		SwingUtilities.invokeAndWait(() -> {
			// Both calls run on the EDT through invokeAndWait, so the failure panel is active
			// before its html label is read.
			main.setLastOrderFinalResult(result);
			main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "ACTION_UPLOAD_FAILED"));
		});
		assertTrue(AppHarness.label(main.getViewMain().getPanelActive(), "<html>").contains("PayPal"));

		// getPaypalPaymentAuthorization returns this order number only after the server has marked
		// the order paid.
		assertFalse(orderNo.equals(api.getPaypalPaymentAuthorization()));
		server.setOrderPaid(orderNo);
		assertEquals(orderNo, api.getPaypalPaymentAuthorization());
	}

	@Test
	public void cancelledProcessingKeepsItsMessage(@TempDir File dir) throws Exception
	{
		ApiConnect api = ShopTestEnv.register("abbruch@example.com", "geheim123");
		ModelMain model = order(api, dir, ModelPayment.paymentTypeInvoice, false);
		FunctionResult result;
		// The interrupt flag is set before process, so processing ends as cancelled.
		// Thread.interrupted in finally clears the flag again, so it doesn't stay on the test
		// thread.
		Thread.currentThread().interrupt();
		try
		{
			result = model.getOrderCollect().process(new ControllerUploadOrder(model, null, api));
		}
		finally
		{
			Thread.interrupted();
		}
		assertTrue(result.getMessageTxt().contains("abgebrochen"), result.getMessageTxt());
		// The cancel text is in the message text, and the result has no messages_txt entry.
		assertNull(result.get("messages_txt"));
	}

}
