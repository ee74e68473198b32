/*
 * Builds a Huffman code table from character weights, either counted from a string or taken from a
 * given map. createTree runs its steps in a fixed order. createNode adds one leaf per key to list.
 * buildTree then sorts list and merges the two smallest nodes until at most one remains, keeping
 * the last merge as root. Finally createTranMap records each character's path from root as '0' for
 * left and '1' for right. The encoder and decoder read map and root.
 */
package com.talvivex.solar.utils.huffman;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class HuffmanTree implements HuffmanConstants {
	private static final Log LOGGER = LogFactory.getLogger(HuffmanTree.class);
	
	private static final String STR_ZERO = "0";
	private static final String STR_ONE = "1";

	/**
	 * TreeMap keeps keys in ascending character order, which fixes the order of the leaves and of
	 * toString.
	 */
	protected Map<Character,Integer> valueTable = new TreeMap<>();
	protected Map<Character,String> map = new TreeMap<>();
	/**
	 * This is the work list of nodes still to be merged; buildTree leaves at most one node in it.
	 */
	protected List<HuffmanNode> list = new ArrayList<HuffmanNode>();
	private HuffmanNode root;

	private HuffmanTree(){}

	/**
	 * 初始化HuffmanTree
	 * @param data 用于统计字符权值的数据
	 */
	public static HuffmanTree createHuffmanTree(String data){
		HuffmanTree tree = new HuffmanTree();
		
		// 初始化数据
		initData(data, tree);
		
		// 创建节点树
		createTree(tree);
		
		return tree;
	}
	
	/**
	 * 初始化HuffmanTree
	 * @param valueTable 字符与权值的映射
	 */
	public static HuffmanTree createHuffmanTree(TreeMap<Character,Integer> valueTable){
		HuffmanTree tree = new HuffmanTree();
		// The caller's map is stored as it is, so later changes to it show in getKeySet and
		// toString.
		tree.valueTable = valueTable;
		// 创建节点树
		createTree(tree);
		
		return tree;
	}

	private static void createTree(HuffmanTree tree) {
		// 创建节点
		createNode(tree);
		// 构建 HuffmanTree
		buildTree(tree);
		// 创建编码映射
		createTranMap(tree);
	}

	private static void createTranMap(HuffmanTree tree) {
		Character ch;
		Iterator<Character> iterator = tree.valueTable.keySet().iterator();
		while(iterator.hasNext()){
			ch = iterator.next();
			tree.map.put(ch, tree.createTranCode(ch));
		}
	}

	private static void buildTree(HuffmanTree tree) {
		while(tree.list.size() > 1){
			// 按权值排序
			Collections.sort(tree.list);
			HuffmanNode node1 = tree.list.remove(0);
			HuffmanNode node2 = tree.list.remove(0);
			// root is overwritten on every merge, and the final merge joins all the leaves.
			tree.root = HuffmanNode.mergeNode(node1,node2);
			tree.list.add(tree.root);
		}
	}

	private static void createNode(HuffmanTree tree) {
		Character ch;
		Integer i;
		HuffmanNode node;
		Iterator<Character> iterator = tree.valueTable.keySet().iterator();
		while(iterator.hasNext()){
			ch = iterator.next();
			i = tree.valueTable.get(ch);
			node = new HuffmanNode();
			node.power = i;
			node.obj = ch;
			tree.list.add(node);
		}
	}

	private static void initData(String data, HuffmanTree tree) {
	    Character key;
		for (int i = 0; i < data.length(); i++) {
			key = data.charAt(i);
			if(tree.valueTable.containsKey(key)){
				// Counts occurrences, so "abca" gives a=2, b=1, c=1.
				tree.valueTable.put(key, tree.valueTable.get(key) + 1);
			}else{
				tree.valueTable.put(key, 1);
			}
		}
	}
	
	public Map<Character,String> getTranMap(){
		return this.map;
	}
	
	public HuffmanNode getRoot(){
		return this.root;
	}
	
	public Set<Character> getKeySet(){
		return this.valueTable.keySet();
	}
	
	/**
	 * An in-order walk, so leaf characters are logged from the leftmost path to the rightmost.
	 */
	public static void printTree(HuffmanNode root){
		if(root != null){
			printTree(root.left);
			if(root.obj != null){
			    LOGGER.info("{}", new Object[]{root.obj});
			}
			printTree(root.right);
		}
	}
	
	/**
	 * Returns null for a character that is not in the table.
	 */
	public String getTranCode(Character ch){
		return this.map.get(ch);
	}
	
	private String createTranCode(Character ch){
		LinkedList<String> list = new LinkedList<String>();
		this.getTranCode(root, ch, list);
		StringBuilder buf = new StringBuilder();
		while(!list.isEmpty()){
			buf.append(list.removeFirst());
		}
		return buf.toString();
	}
	
	/**
	 * A depth-first search. It pushes "0" before going left and swaps it for "1" before going
	 * right, then pops the digit again when neither side holds ch. On success the list holds the
	 * path from the root.
	 */
	private boolean getTranCode(HuffmanNode root, Character ch, LinkedList<String> list) {
		boolean flag = false;
		if(root.obj == null){
			list.addLast(STR_ZERO);
			flag = getTranCode(root.left, ch, list);
			if(!flag){
				list.removeLast();
				list.addLast(STR_ONE);
				flag = getTranCode(root.right, ch, list);
			}
			if(!flag){
				list.removeLast();
			}
			return flag;
		}else{
			if(root.obj.charValue() == ch){
				return true;
			}else{
				return false;
			}
		}
	}
	
	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
		Character ch;
		Set<Character> key = this.getKeySet();
		Iterator<Character> iterator = key.iterator();
		while(iterator.hasNext()){
			ch = iterator.next();
			// Writes "ch=code;" for each key in ascending order.
			buf.append(ch).append('=').append(this.getTranCode(ch)).append(';');
		}
		
		return buf.toString();
	}
	
}
