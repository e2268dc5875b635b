/*
 * Shows Bluetooth devices for the user to pick and returns the chosen device's address as the
 * activity result. When Bluetooth is on, onCreate fills the list with bonded devices. Otherwise it
 * asks the system to enable it, and onActivityResult lists them once that succeeds. Leaving
 * without a choice keeps RESULT_CANCELED. The scan button registers mReceiver once and starts
 * discovery, and the receiver appends newly found devices and restores the title and scan button
 * when discovery ends. onDestroy cancels discovery and unregisters the receiver only if it was
 * registered.
 */
package com.rennezo.pocketreceiver;

import java.util.ArrayList;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lista os dispositivos bluetooth (pareados e, ao procurar, os encontrados) para a PrintIt.
 * Devolve RESULT_OK com o endereço do dispositivo escolhido em EXTRA_DEVICE_ADDRESS.
 */
public class DatecsDeviceList extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private static final int REQUEST_ENABLE_BT = 1;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<BluetoothDevice> mDevices;
	/**
	 * Lets procurarDispositivos register mReceiver only once across repeated scans, and lets
	 * onDestroy unregister it only when registered, since unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private boolean mReceiverRegistered = false;

	/**
	 * Created during field initialisation with this activity as context, and used here only for
	 * toasts.
	 */
	MyTools mt = new MyTools(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datecs_device_list);
		setTitle(R.string.title_select_device);
		// voltar sem escolher mantém a PrintIt aberta (aguardando impressora de rede)
		setResult(RESULT_CANCELED);

		// getView shows a paired or plain icon by bond state, the name or a placeholder when
		// getName returns null, and the address. It reuses convertView when the list recycles a
		// row.
		mDevices = new ArrayAdapter<BluetoothDevice>(this, R.layout.device_node, new ArrayList<BluetoothDevice>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null)
					v = getLayoutInflater().inflate(R.layout.device_node, parent, false);
				BluetoothDevice device = getItem(position);
				String nome = device.getName();
				((ImageView) v.findViewById(R.id.icon)).setImageResource(
						device.getBondState() == BluetoothDevice.BOND_BONDED ? R.drawable.bluetooth_paired : R.drawable.bluetooth);
				((TextView) v.findViewById(R.id.name)).setText(nome == null ? getString(R.string.title_unknown_device) : nome);
				((TextView) v.findViewById(R.id.address)).setText(device.getAddress());
				return v;
			}
		};
		ListView lista = (ListView) findViewById(R.id.devices_list);
		lista.setAdapter(mDevices);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Discovery runs on the adapter independently of this screen, so it is stopped
				// before returning the choice.
				mBtAdapter.cancelDiscovery();
				Intent data = new Intent();
				data.putExtra(EXTRA_DEVICE_ADDRESS, mDevices.getItem(position).getAddress());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				procurarDispositivos();
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			mt.toast(getString(R.string.msg_bluetooth_not_supported));
			finish();
		} else if (mBtAdapter.isEnabled()) {
			listarPareados();
		} else {
			findViewById(R.id.title_disabled).setVisibility(View.VISIBLE);
			// The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				findViewById(R.id.title_disabled).setVisibility(View.GONE);
				listarPareados();
			} else {
				mt.toast(getString(R.string.bt_not_enabled_leaving));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		if (mReceiverRegistered)
			unregisterReceiver(mReceiver);
	}

	private void listarPareados() {
		mDevices.clear();
		// Replaces the whole list, so devices found by an earlier scan are dropped.
		mDevices.addAll(mBtAdapter.getBondedDevices());
		if (mDevices.isEmpty())
			mt.toast(getString(R.string.none_paired));
	}

	private void procurarDispositivos() {
		if (!mReceiverRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(mReceiver, filter);
			mReceiverRegistered = true;
		}
		setTitle(R.string.title_scanning);
		findViewById(R.id.scanLayout).setVisibility(View.GONE);
		// Cancelling first restarts a scan that is already running instead of overlapping it.
		mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	// Acrescenta à lista os dispositivos encontrados na procura
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// getPosition relies on equals, which BluetoothDevice compares by address, so a
				// device reported twice or already listed as bonded is added only once.
				if (device != null && mDevices.getPosition(device) < 0)
					mDevices.add(device);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.title_select_device);
				findViewById(R.id.scanLayout).setVisibility(View.VISIBLE);
				// An empty list here means there were no bonded devices and none was found.
				if (mDevices.isEmpty())
					mt.toast(getString(R.string.none_found));
			}
		}
	};
}
