#!/usr/bin/env python3
"""Stand-in for the proxy server of the songs API (the paths of SoundstripeProxyEndpoints).

Every answer is computed from catalogue.json beside this file and from the request, JSON:API style
(data, included, links); it also serves the MP3 and image files that its answers name.

    python3 stubs/proxy/server.py PORT [--require-header NAME VALUE]

Port 0 picks a free port; the base URL served on 127.0.0.1 is printed first. With --require-header,
an API request (v1/...) that does not carry that header is answered 401.
"""
import argparse
import base64
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlsplit

CATALOGUE = json.loads((Path(__file__).parent / 'catalogue.json').read_text())
SONGS = {song['id']: song for song in CATALOGUE['songs']}
ARTISTS = CATALOGUE['artists']
CATEGORIES = CATALOGUE['playlist_categories']
PLAYLISTS = {playlist['id']: playlist for playlist in CATALOGUE['playlists']}
PNG = base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPoU1kFAAKgAV1CUK4HAAAAAElFTkSuQmCC')


def mp3(song_id):
    return b'ID3\x03\x00\x00\x00\x00\x00\x00placeholder of song ' + song_id.encode()


def ref(kind, entry_id):
    return {'type': kind, 'id': entry_id}


def song_entry(song):
    return {**ref('songs', song['id']),
            'attributes': {'title': song['title'], 'bpm': song['bpm'], 'tags': song['tags'], 'explicit': False},
            'relationships': {'artists': {'data': [ref('artists', a) for a in song['artists']]},
                              'audio_files': {'data': [ref('audio_files', 'af' + song['id'])]}}}


def included(songs, base):
    entries = {}
    for song in songs:
        for artist_id in song['artists']:
            artist = ARTISTS[artist_id]
            image = base + 'files/%s.png' % artist_id if artist.get('image') else None
            entries[('artists', artist_id)] = {**ref('artists', artist_id),
                                               'attributes': {'name': artist['name'], 'image': image}}
        versions = {'mp3': base + 'files/%s.mp3' % song['id']} if song['mp3'] else {}
        entries[('audio_files', 'af' + song['id'])] = {**ref('audio_files', 'af' + song['id']),
                                                      'attributes': {'duration': song['duration'], 'versions': versions}}
    return list(entries.values())


def playlist_entry(playlist, songs):
    return {**ref('playlists', playlist['id']),
            'attributes': {'name': playlist['name'], 'description': playlist['description'], 'image': None,
                           'duration': round(sum(SONGS[s]['duration'] for s in playlist['songs']))},
            'relationships': {'songs': {'data': [ref('songs', s) for s in songs]},
                              'categories': {'data': [ref('playlist_categories', c) for c in playlist['categories']]}}}


def category_entry(category_id):
    return {**ref('playlist_categories', category_id), 'attributes': {'name': CATEGORIES[category_id]}}


def matches(song, query):
    words = [song['title']] + [ARTISTS[a]['name'] for a in song['artists']]
    words += [tag for tags in song['tags'].values() for tag in tags]
    return any(query in word.lower() for word in words)


class Handler(BaseHTTPRequestHandler):
    required_header = None

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [part for part in url.path.split('/') if part]
        self.query = {key: values[0] for key, values in parse_qs(url.query, keep_blank_values=True).items()}
        self.base = 'http://%s/' % self.headers['Host']
        if parts[:1] == ['files'] and len(parts) == 2:
            return self.file(parts[1])
        if self.required_header and self.headers.get(self.required_header[0]) != self.required_header[1]:
            return self.answer(401, {'errors': [{'status': '401', 'title': 'Missing header'}]})
        body = self.route(parts[1:]) if parts[:1] == ['v1'] else None
        if body is None:
            return self.answer(404, {'errors': [{'status': '404', 'title': 'Not found'}]})
        self.answer(200, body)

    def route(self, parts):
        kind, entry_id = (parts + [None])[:2]
        if kind == 'songs' and entry_id is None:
            query = self.query.get('filter[q]', '').strip().lower()
            songs, links = self.page([s for s in CATALOGUE['songs'] if matches(s, query)])
            return {'data': [song_entry(s) for s in songs], 'included': included(songs, self.base), 'links': links}
        if kind == 'songs' and entry_id in SONGS:
            song = SONGS[entry_id]
            return {'data': song_entry(song), 'included': included([song], self.base),
                    'links': {'self': self.base + 'v1/songs/' + entry_id}}
        if kind == 'playlists' and entry_id is None:
            wanted = set(filter(None, self.query.get('filter[playlist_category_ids]', '').split(',')))
            playlists, links = self.page([p for p in CATALOGUE['playlists'] if not wanted or wanted & set(p['categories'])])
            return {'data': [playlist_entry(p, p['songs']) for p in playlists], 'links': links}
        if kind == 'playlists' and entry_id in PLAYLISTS:
            return playlist_entry(PLAYLISTS[entry_id], self.page(PLAYLISTS[entry_id]['songs'])[0])
        if kind == 'playlist_categories' and entry_id is None:
            return {'data': [category_entry(c) for c in CATEGORIES]}
        if kind == 'playlist_categories' and entry_id in CATEGORIES:
            return category_entry(entry_id)
        if kind == 'tags' and entry_id is None:
            category = self.query.get('filter[category]', '')
            names = sorted({t for s in CATALOGUE['songs'] for t in s['tags'].get(category, [])})
            return {'data': [{**ref('tags', category + '-' + name), 'attributes': {'name': name, 'category': category}}
                             for name in names]}
        return None

    def page(self, items):
        """The page asked for by page[size] and page[number] (counted from 0), with links.next while items remain."""
        size, number = int(self.query.get('page[size]', 30)), int(self.query.get('page[number]', 0))
        path = self.base + urlsplit(self.path).path.lstrip('/') + '?'
        links = {'self': path + urlencode(self.query)}
        if (number + 1) * size < len(items):
            links['next'] = path + urlencode({**self.query, 'page[number]': number + 1})
        return items[number * size:(number + 1) * size], links

    def file(self, name):
        stem, _, extension = name.partition('.')
        if extension == 'mp3' and SONGS.get(stem, {}).get('mp3'):
            return self.answer(200, mp3(stem), 'audio/mpeg')
        if extension == 'png' and ARTISTS.get(stem, {}).get('image'):
            return self.answer(200, PNG, 'image/png')
        self.answer(404, {'errors': [{'status': '404', 'title': 'Not found'}]})

    def answer(self, status, body, content_type='application/json'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description='Stand-in for the songs proxy server.')
    parser.add_argument('port', type=int)
    parser.add_argument('--require-header', nargs=2, metavar=('NAME', 'VALUE'))
    args = parser.parse_args()
    Handler.required_header = args.require_header
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('http://127.0.0.1:%d/' % server.server_port, flush=True)
    server.serve_forever()
