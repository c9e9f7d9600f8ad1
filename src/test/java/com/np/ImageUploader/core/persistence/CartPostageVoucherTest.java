/*
 * Checks cart amounts from ModelCart and ApiConnect on the price list the program imported at
 * start. It covers postage by country and cart size, vouchers checked by ShopServer, the prepaid
 * skonto row, an emptied cart table and deleting pictures by product. The server, the program and
 * the connection start once and are shared. Each test builds its own cart from photos in a
 * temporary folder, for a customer whose country decides the postage.
 */
package com.np.ImageUploader.core.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.model.order.ModelCart;
import com.np.ImageUploader.core.model.order.ModelCartRow;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.order.ModelVoucher;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.np.ImageUploader.core.view.PanelShopcartSub;
import com.renrolor.db.JdbcConnect;

import java.io.File;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.ShopServer;

/**
 * The cart's postage (offapp_calcPostageAmount) at home, abroad and
 * above the free-postage border, vouchers (offapp_checkVoucherValidity) and
 * the prepaid skonto of ControllerPayment, on the price list the program loaded.
 */
public class CartPostageVoucherTest
{

	@TempDir
	static File				data;
	static ShopServer	server;
	static JdbcConnect	conn;

	@BeforeAll
	static void start() throws Exception
	{
		server = ShopTestEnv.startServer(data);
		ShopTestEnv.startProgram(true);
		conn = NpImageUploader.createDbConnection();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static ModelMain cartWithPhotos(File dir, int count, String country) throws Exception
	{
		return ShopTestEnv.cartWithPhotos(conn, dir, count, ShopTestEnv.customer("cart@example.com", country), false);
	}

	@Test
	public void postageAtHomeAbroadAndAboveTheFreeBorder(@TempDir File dir) throws Exception
	{
		ApiConnect api = new ApiConnect(null);
		// Ten photos cost 3.95 postage in Deutschland and 7.95 in Österreich.
		assertEquals(3.95, api.getPostageAmount(conn, cartWithPhotos(dir, 10, "Deutschland")), 0.001);
		assertEquals(7.95, api.getPostageAmount(conn, cartWithPhotos(dir, 10, "Österreich")), 0.001);
		ModelMain big = cartWithPhotos(dir, 400, "Deutschland");
		// The subtotal of 400 photos is checked to be at least 40 first, so the zero postage that
		// follows is known to come from the free border. Abroad, the same size of cart still pays
		// 7.95.
		assertTrue(new ModelCart(conn, big.getOrderCollect(), big.getCustomer(), true).getSubtotalAmount() >= 40);
		assertEquals(0.0, api.getPostageAmount(conn, big), 0.001);
		assertEquals(7.95, api.getPostageAmount(conn, cartWithPhotos(dir, 400, "Österreich")), 0.001);
	}

	@Test
	public void emptiedCartLeavesNoSelectedRow(@TempDir File dir) throws Exception
	{
		ModelMain model = cartWithPhotos(dir, 10, "Deutschland");
		// showCart is called directly on a panel without parent. The second call, with the empty
		// collection of a new ModelMain, must clear both the rows and the selection made at row 0,
		// column 4.
		PanelShopcartSub sub = new PanelShopcartSub(null, false, false);
		JTable table = AppHarness.first(sub, JTable.class);
		sub.showCart(conn, model.getOrderCollect(), model.getCustomer());
		table.changeSelection(0, 4, false, false);
		sub.showCart(conn, new ModelMain().getOrderCollect(), model.getCustomer());
		assertEquals(0, table.getRowCount());
		assertEquals(0, table.getSelectedRowCount());
	}

	@Test
	public void voucherIsCheckedAndReducesTheCart(@TempDir File dir) throws Exception
	{
		ApiConnect api = new ApiConnect(null);
		ModelMain model = cartWithPhotos(dir, 10, "Deutschland");
		ModelOrderCollection coll = model.getOrderCollect();
		// The postage is set first, so the voucher discount and the cart totals include it.
		coll.setPostageAmount(api.getPostageAmount(conn, model));

		// Three codes are refused: an unknown one, one below its minimum and an expired one;
		// "foto20" below is accepted.
		assertFalse(api.checkVoucherValidity(conn, model, "GIBTESNICHT", true).isValid());
		assertFalse(api.checkVoucherValidity(conn, model, "POSTER5", true).isValid());	// below its 20 EUR minimum
		assertFalse(api.checkVoucherValidity(conn, model, "SOMMER2020", true).isValid());	// expired

		ModelCart before = new ModelCart(conn, coll, model.getCustomer(), true);
		// A ModelVoucher that was never checked gives a discount of 0.
		assertEquals(0.0, new ModelVoucher().calculateDiscount(conn, coll.getPostageAmount(), before.getRows()), 0.001);	// none set
		ModelVoucher voucher = api.checkVoucherValidity(conn, model, "foto20", true);
		assertTrue(voucher.isValid());
		coll.setVoucher(voucher);
		ModelCart after = new ModelCart(conn, coll, model.getCustomer(), true);
		ModelCartRow row = after.getRows().get("voucher");
		assertNotNull(row);
		// 20 % of the photos and the postage (the voucher is not limited to the goods)
		assertEquals(-Math.round(before.getTotalAmount() * 20) / 100.0, row.getRowTotal(), 0.001);
		assertEquals(before.getTotalAmount() + row.getRowTotal(), after.getTotalAmount(), 0.001);
	}

	@Test
	public void prepaymentGetsTheSkontoOfThePriceList(@TempDir File dir) throws Exception
	{
		ModelMain model = cartWithPhotos(dir, 10, "Deutschland");
		ModelOrderCollection coll = model.getOrderCollect();
		coll.setPostageAmount(3.95);
		coll.getPayment().setPaymentType(ModelPayment.paymentTypeInvoice);
		double total = new ModelCart(conn, coll, model.getCustomer(), true).getTotalAmount();

		coll.getPayment().setPaymentType(ModelPayment.getPaymentTypePrepaid());
		ModelCart cart = new ModelCart(conn, coll, model.getCustomer(), true);
		// The skonto row is looked up by its label text; if it is missing, the failure message
		// lists all row keys.
		ModelCartRow skonto = cart.getRows().get("Skontoabzug 2%");
		assertNotNull(skonto, cart.getRows().keySet().toString());
		// Example: a total of 23.95 gives 23.95 × 2 = 47.9, rounded to 48, so the row is -0.48.
		assertEquals(-Math.round(total * 2) / 100.0, skonto.getRowTotal(), 0.001);
		assertEquals(total + skonto.getRowTotal(), cart.getTotalAmount(), 0.001);
	}

	@Test
	public void deletingAProductKeepsAPictureWithoutProduct(@TempDir File dir) throws Exception
	{
		ModelMain model = cartWithPhotos(dir, 10, "Deutschland");
		ModelOrderPicture order = (ModelOrderPicture)model.getOrderCollect().getOrder(0);
		ModelPicture pic = order.getPictures().get(0);
		// The first picture's source file is added once more, making 11 pictures in the order.
		// Deleting by the first picture's product leaves exactly one picture, and that picture has
		// no product.
		order.add(new ModelPicture(order, pic.getFileSource()));
		model.getOrderCollect().deleteByProductId(pic.getProduct().getProductId(), 0, -1);
		assertEquals(1, order.getPictures().size());
		assertNull(order.getPictures().get(0).getProduct());
	}

}
