/*
 * Round-trip tests for DataContainer's V2 binary sync format: one container serializes, a second
 * deserializes those bytes, and the tests compare field values. A server-to-client trip checks
 * shipments with their addresses, statuses and packages, and free-text messages. It also checks
 * that a shipment without a status is not kept. A client-to-server trip checks that pending
 * changes disappear once an acknowledgement, written with the same table writer, gives each sent
 * row a server id. newShipment builds the shared shipment fixture, and echo writes one
 * acknowledgement table together with its nested child tables.
 */
package com.evvatro.driver.syncdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import com.evvatro.driver.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The V2 sync format through DataContainer, the way SynchronizeWorker drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFormatTest
{
    // Whole seconds: the format carries DateTime as seconds since 2000-01-01
    private static final Date TIME = new Date(1700000000000L);

    @Test
    public void shipmentsAndMessagesComeBackWithTheirValues()
    {
        // The source plays the server: ToServer leaves ShipmentStatus out, so statuses travel FromServer only
        DataContainer lcServer = new DataContainer();
        lcServer.getShipments().add(newShipment(101, "Order 101", true));
        FreeTextMessage lcMessage = new FreeTextMessage();
        // The id set here is read back through getFTM_Id on the received copy, as the assertion at
        // the end of this test shows.
        lcMessage.setXXX_Id(301);
        lcMessage.setFTM_Text("Ring twice");
        lcMessage.setFTM_RES_Id(7);
        lcMessage.setFTM_Outgoing(true);
        // A boolean and a date travel alongside the text; TIME has whole seconds, so the decoded
        // date compares equal.
        lcMessage.setFTM_Created(TIME);
        lcServer.getFreeTextMessages().add(lcMessage);

        DataContainer lcClient = new DataContainer();
        // A non-null result from deserializeV2 is taken to mean the buffer was read; the empty
        // list and the zero arguments are passed through unchanged.
        assertNotNull(lcClient.deserializeV2(lcServer.serializeV2(SyncBase.SerializeMethod.FromServer).getBinaryData(),
                SyncBase.SerializeMethod.FromServer, new ArrayList<SyncBase>(), 0, 0, true));

        assertEquals(1, lcClient.getShipments().size());
        Shipment lcShipment = lcClient.getShipments().get(0);
        assertEquals(101, lcShipment.getSHI_Id());
        assertEquals("Order 101", lcShipment.getSHI_OrderId());
        assertEquals("Customer 101", lcShipment.getSHI_Customer());

        assertEquals(1, lcShipment.getShipmentStatus().size());
        // The status that newShipment builds has id 101 + 100 = 201 and keeps its name, pickup
        // flag and time.
        ShipmentStatus lcStatus = lcShipment.getShipmentStatus().get(0);
        assertEquals(201, lcStatus.getXXX_Id());
        assertEquals("Pickup", lcStatus.getSHS_Name());
        assertTrue(lcStatus.getSHS_Pickup());
        assertEquals(TIME, lcStatus.getSHS_Time());

        assertEquals("From street", lcShipment.getAddressFrom().getADR_Street());
        assertEquals("From city", lcShipment.getAddressFrom().getADR_City());
        assertEquals("To street", lcShipment.getAddressTo().getADR_Street());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, and
        // the decoded value may carry a different scale than 59.91234.
        assertEquals(0, new BigDecimal("59.91234").compareTo(lcShipment.getAddressTo().getADR_Latitude()));

        assertEquals(1, lcShipment.getShipmentPackage().size());
        ShipmentPackage lcPackage = lcShipment.getShipmentPackage().get(0);
        assertEquals("PKG-101", lcPackage.getSPA_PackageId());
        assertEquals(Integer.valueOf(3), lcPackage.getSPA_Quantity());
        assertEquals(0, new BigDecimal("12.5").compareTo(lcPackage.getSPA_Weight()));

        assertEquals(1, lcClient.getFreeTextMessages().size());
        FreeTextMessage lcReceived = lcClient.getFreeTextMessages().get(0);
        assertEquals(301, lcReceived.getFTM_Id());
        assertEquals("Ring twice", lcReceived.getFTM_Text());
        assertEquals(7, lcReceived.getFTM_RES_Id());
        assertTrue(lcReceived.getFTM_Outgoing());
        assertEquals(TIME, lcReceived.getFTM_Created());
    }

    @Test
    public void acknowledgementLeavesNothingPending()
    {
        DataContainer lcClient = new DataContainer();
        // Both the shipment (id 0) and the message (no id set) are created on the client; the
        // acknowledgement below numbers them 501 and 801.
        Shipment lcShipment = newShipment(0, "Order new", false);
        lcClient.getShipments().add(lcShipment);
        FreeTextMessage lcMessage = new FreeTextMessage();
        lcMessage.setFTM_Text("Running late");
        lcMessage.setFTM_Created(TIME);
        lcClient.getFreeTextMessages().add(lcMessage);
        // Damages with a damaged package, on the shipment and from a scan
        ShipmentDamage lcDamage = new ShipmentDamage();
        lcDamage.setSDA_Comment("Dented");
        lcDamage.DamagePackages.add(new ShipmentDamagePackage(701));
        lcShipment.getShipmentDamage().add(lcDamage);
        ScanDamage lcScanDamage = new ScanDamage();
        lcScanDamage.setSCD_Comment("Torn");
        lcScanDamage.DamagePackages.add(new ShipmentDamagePackage(702));
        lcClient.getScanDamages().add(lcScanDamage);

        // The times-only output is the baseline: a full ToServer output longer than it shows that
        // pending rows are included.
        byte[] lcTimesOnly = lcClient.serializeV2TimesOnly(SyncBase.SerializeMethod.ToServer).getBinaryData();
        assertFalse(lcClient.getChanges(SyncBase.TypeOfChanges.Default, true).isEmpty());
        assertTrue(lcClient.serializeV2(SyncBase.SerializeMethod.ToServer).getBinaryData().length > lcTimesOnly.length);

        // The server's echo of every table it received: the client's key and column 251 = new server id
        BinarySerializer lcAck = new BinarySerializer();
        // Nesting follows the object graph: the shipment table holds both addresses, the package
        // and the damage, and the damage holds its damaged package. The message and the scan
        // damage are top-level tables. Each table gets a distinct server id.
        lcAck.writeData(echo(lcShipment, 501,
                echo(lcShipment.getAddressFrom(), 601),
                echo(lcShipment.getAddressTo(), 602),
                echo(lcShipment.getShipmentPackage().get(0), 701),
                echo(lcDamage, 901, echo(lcDamage.DamagePackages.get(0), 911))));
        lcAck.writeData(echo(lcMessage, 801));
        lcAck.writeData(echo(lcScanDamage, 902, echo(lcScanDamage.DamagePackages.get(0), 912)));
        // The acknowledgement ends with a times block, written with TIME for both values.
        lcAck.writeData(lcClient.serializeV2TimesOnly(TIME, TIME));

        // Changes are cleared with DuringLastDeserialization before the acknowledgement is read;
        // afterwards the test expects nothing pending.
        lcClient.clearChanges(SyncBase.TypeOfClearChanges.DuringLastDeserialization, true);
        assertNotNull(lcClient.deserializeV2(lcAck.getBinaryData(), SyncBase.SerializeMethod.FromServer,
                new ArrayList<SyncBase>(), 0, 0, true));

        // The server ids from the acknowledgement land on the client's own objects rather than on
        // copies: shipment 501, message 801.
        assertEquals(501, lcShipment.getSHI_Id());
        assertEquals(801, lcMessage.getFTM_Id());
        assertTrue(lcClient.getChanges(SyncBase.TypeOfChanges.Default, true).isEmpty());
        // With nothing pending, the full ToServer output equals the times-only output byte for
        // byte.
        assertArrayEquals(lcClient.serializeV2TimesOnly(SyncBase.SerializeMethod.ToServer).getBinaryData(),
                lcClient.serializeV2(SyncBase.SerializeMethod.ToServer).getBinaryData());
    }

    @Test
    public void aTextDateFieldIsLeftOutWithoutADate()
    {
        StringBuffer lcText = new StringBuffer();
        // A null date writes nothing at all; TIME writes its value converted by
        // Util.dateToCSharpDateTimeTicks.
        new FreeTextMessage().addField(lcText, "9", (Date) null);
        assertEquals("", lcText.toString());
        new FreeTextMessage().addField(lcText, "9", TIME);
        assertTrue(lcText.toString(), lcText.toString().contains(String.valueOf(Util.dateToCSharpDateTimeTicks(TIME))));
    }

    @Test
    public void shipmentWithoutStatusIsDropped()
    {
        DataContainer lcServer = new DataContainer();
        // Shipment 102 is built without a status and 103 with one; only 103 is expected on the
        // client, so a status-less shipment sent from the server is discarded.
        lcServer.getShipments().add(newShipment(102, "Order 102", false));
        lcServer.getShipments().add(newShipment(103, "Order 103", true));

        DataContainer lcClient = new DataContainer();
        assertNotNull(lcClient.deserializeV2(lcServer.serializeV2(SyncBase.SerializeMethod.FromServer).getBinaryData(),
                SyncBase.SerializeMethod.FromServer, new ArrayList<SyncBase>(), 0, 0, true));

        assertEquals(1, lcClient.getShipments().size());
        assertEquals(103, lcClient.getShipments().get(0).getSHI_Id());
    }

    private static Shipment newShipment(int pId, String pOrderId, boolean pWithStatus)
    {
        Shipment lcShipment = new Shipment();
        lcShipment.setXXX_Id(pId);
        lcShipment.setSHI_OrderId(pOrderId);
        lcShipment.setSHI_Customer("Customer " + pId);

        Address lcFrom = new Address();
        // The type marks which of the two addresses this is; the To address alone gets a latitude,
        // which the round trip checks.
        lcFrom.setType(Address.AddressType.From);
        lcFrom.setADR_Street("From street");
        lcFrom.setADR_City("From city");
        lcShipment.setAddressFrom(lcFrom);
        Address lcTo = new Address();
        lcTo.setType(Address.AddressType.To);
        lcTo.setADR_Street("To street");
        lcTo.setADR_Latitude(new BigDecimal("59.91234"));
        lcShipment.setAddressTo(lcTo);

        if (pWithStatus)
        {
            ShipmentStatus lcStatus = new ShipmentStatus();
            lcStatus.setXXX_Id(pId + 100);
            lcStatus.setSHS_Name("Pickup");
            lcStatus.setSHS_Pickup(true);
            lcStatus.setSHS_Time(TIME);
            lcShipment.getShipmentStatus().add(lcStatus);
        }

        ShipmentPackage lcPackage = new ShipmentPackage();
        lcPackage.setSPA_PackageId("PKG-" + pId);
        lcPackage.setSPA_Quantity(3);
        lcPackage.setSPA_Weight(new BigDecimal("12.5"));
        lcShipment.getShipmentPackage().add(lcPackage);
        return lcShipment;
    }

    // One acknowledged table, written with the app's own V2 writer from the sent object's key
    private static BinarySerializer echo(SyncBase pSent, int pServerId, BinarySerializer... pChildren)
    {
        BinarySerializer lcTable = new BinarySerializer();
        // The table starts with the sent object's own key, so the reader can match the echo to
        // that object; column 251 then carries the new id.
        pSent.serializeV2StartTable(lcTable);
        pSent.serializeV2Data(lcTable, 251, Integer.valueOf(pServerId), Integer.valueOf(0), true);
        for (BinarySerializer lcChild : pChildren)
        {
            // Child tables are written between start and end, which nests them inside this table.
            lcTable.writeData(lcChild);
        }
        pSent.serializeV2EndTable(lcTable);
        return lcTable;
    }
}
