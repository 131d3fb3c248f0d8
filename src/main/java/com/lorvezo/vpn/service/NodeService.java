/*
 * Loads the server list through ServerList, caches it, and measures each public node's delay on
 * the shared thread pool. Measured overseas nodes with a positive delay and a load under 95 go
 * into a global queue ordered by delay. Every measured node goes into a per-code queue in
 * priorityMap. Queue updates, peek and poll all share the instance monitor. asyncLoad lets only
 * one load run at a time, and refresh starts one only when the cache is missing, incomplete or
 * older than 30 minutes, the user is logged in and the VPN is not active.
 */
package com.lorvezo.vpn.service;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.core.VpnStatus;
import com.lorvezo.vpn.entity.BooleanResult;
import com.lorvezo.vpn.event.NodeLoadNotifier;
import com.lorvezo.vpn.event.NodePingNotifier;
import com.lorvezo.vpn.rmi.ServerList;
import com.lorvezo.vpn.rmi.resp.ServiceListResp;
import com.lorvezo.vpn.utils.DateUtil;
import com.lorvezo.vpn.utils.NetworkUtil;
import com.lorvezo.vpn.utils.SimplePing;
import com.lorvezo.vpn.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NodeService{
	/**
	 * Returns the node with the lowest delay without removing it, or null when no node qualifies
	 * yet.
	 */
	public synchronized NodeBase peek(){
		if(this.priority.size()<1) return null;
		return this.priority.peek();
	}
	public synchronized NodeBase poll(){
		if(this.priority.size()<1) return null;
		return this.priority.poll();
	}
	
	public static NodeService instance;
	public static synchronized NodeService getInstance(){
		if(instance==null){
			instance=new NodeService();
		}
		return instance;
	}
	
	public AtomicBoolean isLoading=new AtomicBoolean(false);
	public ServerList remote=new ServerList();
	public ServiceListResp resp=null;
	@SuppressWarnings("FieldCanBeLocal")
	public long lastLoadTime=0;
	
	public void ping(ServiceListResp resp){
		if(resp==null) return;
		
		//专线ping
		if(resp.trafficServer.node.size()>0){
			// Each group is pinged asynchronously, so this returns before any delay is known.
			this.ping(resp.trafficServer);
		}

		//海外
		if(resp.publicServer==null) return;
		for(ServiceListResp.Server item:resp.publicServer){
			this.ping(item);
		}
	}

	/**
	 * 对一组节点进行ping
	 */
	public void ping(ServiceListResp.Server server){
		if(server == null) return;
		if(server.node == null) return;
		for(NodeBase node: server.node){
			pingAsync(node);
		}
	}
	public long ping(ServiceListResp.PublicNode node){
		if(node==null) return -1;

		// A ping port from 1 to 65535 selects NetworkUtil.pingPort, whose result is also stored in
		// node.delay; any other port, such as 0, falls back to SimplePing. A non-empty ping host
		// replaces ipAddr, and an empty host yields -1.
		int port=node.getPingPort();
		String host=node.ipAddr;

		if(StringUtil.notEmpty(node.getPingHost()))
			host=node.getPingHost();

		if(StringUtil.isEmpty(host)) return -1;
		
		if(port>0 && port<65536)
			return node.delay=NetworkUtil.pingPort(host,port,1000);
		
		SimplePing p=new SimplePing(host);
		p.start();
		return p.getDelay();
	}

	/**
	 * ping节点 然后将节点放入优先级列表
	 */
	public void pingAsync(NodeBase node){
		if(node==null || !(node instanceof ServiceListResp.PublicNode)) return;
		Settings.Variable.threadPool.submit(()->{
			node.delay=this.ping((ServiceListResp.PublicNode)node);//测速

			synchronized (this){
				//加入优先级队列
				if((node.type == ServiceListResp.ServerType.overseas) && (node.delay>0) && (node.load<95)){
					// Removing before adding re-sorts a node that was already measured. A
					// PriorityQueue does not reorder an element whose delay changed in place, and
					// without the remove the node would be queued twice.
					this.priority.remove(node);
					this.priority.add(node);
				}

				//加入优先级Map
				Queue<NodeBase> queue=this.priorityMap.get(node.code);
				if(queue == null) {
					// 50 is only the initial capacity; the queue grows past it.
					queue = new PriorityQueue<NodeBase>(50, this.order);
					queue.add(node);
					this.priorityMap.put(node.code, queue);
				}
				else{
					queue.remove(node);
					queue.add(node);
				}
			}

			//延时加载完事件
			NodePingNotifier.getInstance().notify(node);
		});
	}

	/**
	 * 加载所有资源
	 */
	public BooleanResult<ServiceListResp> load(boolean pingAfterInit){
	    //读取远程值
		BooleanResult<ServiceListResp> result=new BooleanResult<>(this.remote.doSubmit());
		// On a failed submit the result is returned as it is, and the cached resp is left
		// unchanged.
		if(!result.isSucceed())
			return result;
		
		//压入缓存
		this.resp = this.remote.getResult();
		result.setResult(this.resp);

		// A result code other than 0 still replaces resp and is returned, but it leaves
		// routeVersion, allPubNodes and lastLoadTime unchanged and triggers no notification or
		// ping.
		if(this.resp != null && this.resp.result == 0) {
			Settings.Variable.routeVersion = this.resp.routeVer;
			this.allPubNodes.clear();
			for (ServiceListResp.Server server: this.resp.publicServer){
				this.allPubNodes.addAll(server.node);
			}
			this.lastLoadTime=System.currentTimeMillis();
			NodeLoadNotifier.getInstance().notify(this.resp);//通知所有节点列表
			if (pingAfterInit) {
				this.ping(this.resp);//自动ping节点
			}
		}
		return result;
	}

	/**
	 * 刷新
	 */
	public void refresh(){
		boolean init=false;
		if(this.resp==null || this.resp.publicServer.size()<1){
			init=true;
		}
		if(!init)
			if(this.resp.privateServer.node.size()<1){
				init=true;
			}
		if(!init){
			Date d1=new Date();
			Date d2=new Date(this.lastLoadTime);
			// A load older than 30 minutes, as measured by DateUtil.dateDiff, also forces a
			// reload.
			if(DateUtil.dateDiff(DateUtil.Type.Minute,d1,d2) > 30L){
				init=true;
			}
		}

		boolean isLogined = AuthenService.isLogined();
		boolean isVpnStarted = VpnStatus.isActive();

		if(!isVpnStarted && init && isLogined){
			this.asyncLoad(true);
		}
	}

	/**
	 * 异步完整刷新
	 */
	public void asyncLoad(boolean pingAfterInit){
		// Checked and set in one atomic step, so only one caller starts a load.
		if(!this.isLoading.compareAndSet(false, true))
			return;

		Settings.Variable.threadPool.submit(()-> {
			try {
				this.load(pingAfterInit);
			} finally {
				// finally clears the flag even when load throws, so later calls are not locked
				// out.
				this.isLoading.set(false);
			}
		});
	}

	/**
	 * Sorts by ascending delay and puts null last; for example, nodes with delays 120 and 45 queue
	 * the 45 node first.
	 */
	public Comparator<NodeBase> order= (lft, rgt)->{
		if(lft==null) return 1;
		if(rgt==null) return -1;
		if(lft.delay>rgt.delay) return 1;
		else if(rgt.delay>lft.delay) return -1;
		else return 0;
	};

	//所有海外节点 不分地区的列表
	public List<NodeBase> allPubNodes = new ArrayList<>();
	//测速后的优先级队列
	public Queue<NodeBase> priority=new PriorityQueue<NodeBase>(50, this.order);
	//根据地区的优先级队列
	public Map<String, Queue<NodeBase>> priorityMap=new HashMap<>();

	/**
	 * Returns the live list, which each successful load clears and refills.
	 */
	public List<NodeBase> getAllPubNodes(){
		return this.allPubNodes;
	}

}
